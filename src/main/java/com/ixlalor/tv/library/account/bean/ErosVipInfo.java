/*
 * Holds a VIP record of two tokens, a dsn, two int flags and an expiry, and converts it to and
 * from JSON with a default Gson. Because of that default Gson, the JSON keys are the field names
 * exactly as declared. Keys absent from the input leave the field at 0 or null.
 */
package com.ixlalor.tv.library.account.bean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * ErosVipInfo
 */
public class ErosVipInfo {
    private String token;
    private String secretToken;
    private String dsn;
    private int isVip;
    private int isAccessVip;
    private long expires;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSecretToken() {
        return secretToken;
    }

    public void setSecretToken(String secretToken) {
        this.secretToken = secretToken;
    }

    public String getDsn() {
        return dsn;
    }

    public void setDsn(String dsn) {
        this.dsn = dsn;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public int getIsAccessVip() {
        return isAccessVip;
    }

    public void setIsAccessVip(int isAccessVip) {
        this.isAccessVip = isAccessVip;
    }

    public long getExpires() {
        return expires;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    /**
     * A default Gson leaves null fields out of the output, so an unset token produces no "token"
     * key.
     */
    public String convertToJson() {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }

    /**
     * Gson yields null for null or empty input and throws JsonSyntaxException on malformed JSON.
     */
    public static ErosVipInfo convertToVipInfo(String json) {
        Gson gson = new GsonBuilder().create();
        Type fooType = new TypeToken<ErosVipInfo>() {}.getType();
        ErosVipInfo vipInfo = gson.fromJson(json, fooType);
        return vipInfo;
    }

    @Override
    public String toString() {
        // The prefix reads VipInfo rather than the class name, and secretToken is printed in full.
        final StringBuilder sb = new StringBuilder("VipInfo{");
        sb.append("token='").append(token).append('\'');
        sb.append(", secretToken='").append(secretToken).append('\'');
        sb.append(", dsn='").append(dsn).append('\'');
        sb.append(", isVip=").append(isVip);
        sb.append(", isAccessVip=").append(isAccessVip);
        sb.append(", expires=").append(expires);
        sb.append('}');
        return sb.toString();
    }
}
