package com.ixlalor.tv.library.account.model;

import com.ixlalor.tv.library.account.retrofit.gateway.ResponseData;

/**
 * Account record returned when the image code is verified; on a wrong code imageCodesByteStr carries a fresh image (ticket and image are dropped when stored).
 */
public class VerifyImageCodeData implements ResponseData {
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
    private String ticket;
    private String imageCodesByteStr;

    public String getEmail() {
        return email;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getImageCodesByteStr() {
        return imageCodesByteStr;
    }

    public String getTicket() {
        return ticket;
    }
}
