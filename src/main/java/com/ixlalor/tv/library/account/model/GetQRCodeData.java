/*
 * Response data of the QR-code sign-in call. The one type serves both stages: it carries the code
 * at issue and the account fields after confirmation. Only qrcode, redirectUrl, email, token and
 * userId have getters.
 */
package com.ixlalor.tv.library.account.model;

import com.ixlalor.tv.library.account.retrofit.gateway.ResponseData;

/**
 * QR-code sign-in: qrcode and redirectUrl when the code is issued, the account record once the phone has confirmed it.
 */
public class GetQRCodeData implements ResponseData {
    /**
     * Fields without a getter are never read by this class; with no setters or constructor, they
     * can only be set by reflection.
     */
    private String userId;
    private String openId;
    private String token;
    private String tokenValidTime;
    private String expireTime;
    private String refreshToken;
    private String email;
    private String userName;
    private String avatar;
    private String encodeMobile;
    private String mobileVerified;
    private String emailVerified;
    private String securityLevel;
    private String createTime;
    private String modifyTime;
    private String qrcode;
    private String redirectUrl;

    public String getQrcode() {
        return qrcode;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
