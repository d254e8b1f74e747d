/*
 * Carries a device's VIP state (two tokens, a dsn string, two int flags and an expiry value) and
 * converts it to and from JSON with Gson. Gson maps each field by its declared name, so the JSON
 * keys are exactly token, secretToken, dsn, isVip, isAccessVip and expires, and renaming a field
 * changes the JSON format. When reading, any absent key leaves the field at its Java default: null
 * for strings, 0 for the flags and the expiry.
 */
package com.ixlalor.tv.library.vipreceice.bean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class VipInfo {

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

    public String convertToJson() {
        Gson gson = new GsonBuilder().create();
        String json = gson.toJson(this);
        return json;
    }

    public static VipInfo convertToVipInfo(String jsonString) {
        Gson gson = new GsonBuilder().create();
        Type dataType = new TypeToken<VipInfo>() {
        }.getType();
        // Gson returns null for null or empty input and throws JsonSyntaxException on malformed
        // JSON, so a caller has to handle both outcomes.
        VipInfo data = gson.fromJson(jsonString, dataType);
        return data;
    }

    @Override
    public String toString() {
        return "VipInfo{" +
                "token='" + token + '\'' +
                ", secretToken='" + secretToken + '\'' +
                ", dsn='" + dsn + '\'' +
                ", isVip=" + isVip +
                ", isAccessVip=" + isAccessVip +
                ", expires=" + expires +
                '}';
    }
}
