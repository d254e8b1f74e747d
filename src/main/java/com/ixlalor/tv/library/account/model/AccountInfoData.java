package com.ixlalor.tv.library.account.model;

/**
 * Account info reply; no caller reads its fields.
 */
public class AccountInfoData {
}
