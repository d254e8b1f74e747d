/*
 * Builds the parameter map for an auth request from a token, a package name, a login flag and a
 * country code. Each toParam call reads the current values through the getters, so setters change
 * later requests but not maps already built.
 */
package com.ixlalor.tv.library.account.retrofit.params;

import java.util.HashMap;
import java.util.Map;

public class AuthHTParam extends AbsParam {

    private static final String KEY_TOKEN = "token";
    private static final String KEY_CTY_CODE = "countryCode";
    private static final String KEY_PKG_NAME = "packageName";
    private static final String KEY_ISLOGIN = "isLogin";
    private String token;
    private String countryCode;
    private String packageName;
    private boolean isLogin;

    /**
     * The argument order differs from the field order: the package name is second, the login flag
     * third and the country code last. Swapping the two String positions compiles without error.
     */
    public AuthHTParam(String token, String packageName, boolean isLogin, String countryCode) {
        this.token = token;
        this.packageName = packageName;
        this.isLogin = isLogin;
        this.countryCode = countryCode;
    }

    @Override
    public Map<String, Object> toParam() {

        // Uses double-brace initialisation: an anonymous HashMap subclass whose initializer calls
        // this object's getters. The map therefore holds the values current at call time. isLogin
        // goes in as a Boolean.
        return new HashMap<String, Object>() {
            {
                put(KEY_TOKEN, getToken());
                put(KEY_ISLOGIN, isLogin());
                put(KEY_PKG_NAME, getPackageName());
                put(KEY_CTY_CODE, getCountryCode());
            }
        };

    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
