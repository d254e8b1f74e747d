/*
 * Groups error codes as int constants near 1000000; all six values differ, so any one can be
 * matched with == or a switch case.
 */
package com.ixlalor.tv.library.vipreceice.errcode;

public class ErrorCode {
    public static final int ERROR_CODE_REQUEST_LOGIN_EXCEPTION = 1000100;
    public static final int ERROR_CODE_REQUEST_ACTIVE_VIP_ECEPTION = 1000009;

    public static final int ERROR_CODE_DEVICE_NOT_FOUND = 1000001;
    public static final int ERROR_CODE_NOT_RIGISTER_ACCOUNT = 1000005;
    public static final int ERROR_CODE_REQUEST_VIP_INFO_EXPIRES = 1000006;
    public static final int ERROR_CODE_REQUEST_VIP_INFO_ECEPTION = 1000008;

}
