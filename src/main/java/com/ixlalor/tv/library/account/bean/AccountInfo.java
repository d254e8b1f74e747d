/*
 * Private string fields for an account's identity, contact details, token, refresh token and
 * expiry; the class declares no methods, so only reflection reaches them.
 */
package com.ixlalor.tv.library.account.bean;

public final class AccountInfo {
    private String loginTime;
    private String userName;
    private String userId;
    private String chnnel;
    private String token;
    private String mobile;
    private String email;
    private String type;
    private String unionType;
    private String avatar;
    private String tokenExpire;
    private String refreshToken;

}
