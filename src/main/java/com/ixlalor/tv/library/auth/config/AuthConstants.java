/*
 * Shared string constants: a log tag prefix, package and client identifiers, readable scope
 * labels, broadcast action names and bundle keys.
 */
package com.ixlalor.tv.library.auth.config;

public class AuthConstants {
    /**
     * Prepended to the tag by every two-argument Logger method, so those logs share one filterable
     * prefix.
     */
    public static final String TAG_PREFIX = "VendorAuth::";

    public static final String ACCOUNT_PACKAGE = "com.oneplustv.account";
    public static final String CLIENT_PREFIX = "op";

    public static final String SCOPE_READ_ONLY_NAME = "Read only";
    public static final String SCOPE_READ_ONLY_DESC = "Read only access to an Example account";
    public static final String SCOPE_FULL_NAME = "Full access";
    public static final String SCOPE_FULL_DESC = "Full access to an Example account";

    /**
     * Broadcast actions for login, logout and login-state sync; senders and receivers must use
     * these exact strings.
     */
    public static final String ACTION_LOGIN = "com.ixlalor.account.broadcast.LOGIN_ACTION";//登陆广播
    public static final String ACTION_LOGOUT = "com.ixlalor.account.broadcast.LOGOUT_ACTION";
    public static final String ACTION_SYNC_LOGIN_STATUS = "com.ixlalor.account.broadcast.SYNC_LOGIN_STATUS_ACTION";//同步登陆状态广播

    /**
     * Keys for extras; a value is only found when the writer and the reader use the same constant.
     */
    public static final String KEY_ACCOUNT_TYPE = "ACCOUNT_TYPE";
    public static final String KEY_AUTH_TYPE = "AUTH_TYPE";
    public static final String KEY_ACCOUNT_NAME = "ACCOUNT_NAME";
    public static final String KEY_IS_ADDING_ACCOUNT = "IS_ADDING_ACCOUNT";
    public static final String KEY_ERROR_MESSAGE = "ERR_MSG";
    public static final String KEY_USER_PASS = "USER_PASS";

}
