package com.ixlalor.tv.library.account.model;

/**
 * Reply of the reset-password code check; no caller reads its fields.
 */
public class ResetPwdCodeVerifyData {
}
