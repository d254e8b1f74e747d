/*
 * Gson model for a user-info response whose "data" object is parsed into the nested Data holder of
 * account, token and profile fields. Every value in Data stays a raw String, including times,
 * expiries and verification flags. Callers must parse or compare those strings themselves. The
 * outer class adds only the data reference to what AbstractRPCApiRouterData supplies.
 */
package com.ixlalor.tv.library.account.model;

import com.google.gson.annotations.SerializedName;

public class ApiRouterUserInfoData extends AbstractRPCApiRouterData {

    /**
     * Protected, so subclasses can read or replace the parsed payload directly. It is null when
     * the response has no "data" key.
     */
    @SerializedName("data")
    protected Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }



    /**
     * Flat holder for the JSON object under "data". It has no constructor or defaults, so Gson
     * leaves any key missing from the response as null. Each field maps one JSON key to a private
     * string with a plain getter and setter.
     */
    public static final class Data {

        @SerializedName("encodeUserName")
        private String encodeUserName;
        @SerializedName("openId")
        private String openId;
        /**
         * Token time values are kept exactly as received. Nothing here converts them to numbers or
         * checks them against tokenExpire.
         */
        @SerializedName("tokenTime")
        private String tokenTime;
        /**
         * The verified flags stay strings, so code that tests them must compare text rather than
         * booleans.
         */
        @SerializedName("mobileVerified")
        private String mobileVerified;
        @SerializedName("avatar")
        private String avatar;
        @SerializedName("encodeEmail")
        private String encodeEmail;
        @SerializedName("refreshTokenTime")
        private String refreshTokenTime;
        @SerializedName("userId")
        private String userId;
        @SerializedName("token")
        private String token;
        @SerializedName("encodeMobile")
        private String encodeMobile;
        @SerializedName("securityLevel")
        private String securityLevel;
        @SerializedName("emailVerified")
        private String emailVerified;
        @SerializedName("modifyTime")
        private String modifyTime;
        @SerializedName("createTime")
        private String createTime;
        @SerializedName("refreshTokenExpire")
        private String refreshTokenExpire;
        /**
         * The JSON key "class" is a Java keyword and cannot be a field name, so SerializedName
         * binds it to clz. Renaming the field is harmless, but the annotation value must stay
         * "class".
         */
        @SerializedName("class")
        private String clz;
        @SerializedName("tokenExpire")
        private String tokenExpire;
        /**
         * The refresh token and its time and expiry come from the same payload as the access
         * token. A caller that stores one set usually needs the other set as well.
         */
        @SerializedName("refreshToken")
        private String refreshToken;


        public String getEncodeUserName() {
            return encodeUserName;
        }

        public void setEncodeUserName(String encodeUserName) {
            this.encodeUserName = encodeUserName;
        }

        public String getOpenId() {
            return openId;
        }

        public void setOpenId(String openId) {
            this.openId = openId;
        }

        public String getTokenTime() {
            return tokenTime;
        }

        public void setTokenTime(String tokenTime) {
            this.tokenTime = tokenTime;
        }

        public String getMobileVerified() {
            return mobileVerified;
        }

        public void setMobileVerified(String mobileVerified) {
            this.mobileVerified = mobileVerified;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getEncodeEmail() {
            return encodeEmail;
        }

        public void setEncodeEmail(String encodeEmail) {
            this.encodeEmail = encodeEmail;
        }

        public String getRefreshTokenTime() {
            return refreshTokenTime;
        }

        public void setRefreshTokenTime(String refreshTokenTime) {
            this.refreshTokenTime = refreshTokenTime;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getEncodeMobile() {
            return encodeMobile;
        }

        public void setEncodeMobile(String encodeMobile) {
            this.encodeMobile = encodeMobile;
        }

        public String getSecurityLevel() {
            return securityLevel;
        }

        public void setSecurityLevel(String securityLevel) {
            this.securityLevel = securityLevel;
        }

        public String getEmailVerified() {
            return emailVerified;
        }

        public void setEmailVerified(String emailVerified) {
            this.emailVerified = emailVerified;
        }

        public String getModifyTime() {
            return modifyTime;
        }

        public void setModifyTime(String modifyTime) {
            this.modifyTime = modifyTime;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getRefreshTokenExpire() {
            return refreshTokenExpire;
        }

        public void setRefreshTokenExpire(String refreshTokenExpire) {
            this.refreshTokenExpire = refreshTokenExpire;
        }

        public String getClz() {
            return clz;
        }

        public void setClz(String clz) {
            this.clz = clz;
        }

        public String getTokenExpire() {
            return tokenExpire;
        }

        public void setTokenExpire(String tokenExpire) {
            this.tokenExpire = tokenExpire;
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        public void setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
        }
    }
}
