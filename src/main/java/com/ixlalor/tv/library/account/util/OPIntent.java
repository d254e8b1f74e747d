package com.ixlalor.tv.library.account.util;

/**
 * Intent definition
 *
 */

public class OPIntent {
    /** Account change broadcast intent. */
    public static final String ACT_ACCOUNT_CHANGED = "android.accounts.LOGIN_ACCOUNTS_CHANGED" ;
}
