/*
 * Pairs each authentication outcome code with a fixed message: success, user cancellation,
 * authenticator exception and I/O failure, numbered consecutively from 1000 to 1003, for callers
 * to report results.
 */
package com.ixlalor.tv.sharealbum.account.util;

public class AuthErrorCode {

    public static final int AUTH_CODE_OK = 1000;

    public static final String AUTH_MSG_OK = "Getting AuthCode is successful!";

    public static final int AUTH_CODE_CANCEL = 1001;

    public static final String AUTH_MSG_CANCEL = "Authentication is canceled by user!";

    public static final int AUTH_CODE_AUTHENTICATOR_EXCEPTION = 1002;

    public static final String AUTH_MSG_AUTH_EXP = "Authenticator Exception!";

    public static final int AUTH_CODE_IOEXCEPTION = 1003;

    public static final String AUTH_MSG_IO_EXP = "IOException";
}
