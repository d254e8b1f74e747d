/*
 * Names the two authorization kinds, each paired with the lower-case string getName returns.
 */
package com.ixlalor.tv.library.auth.type;

/**
 * 授权类型: HeyTap 授权页或第三方账号列表授权
 */
public enum AuthType {
    T_HEY_TAP("heytap"),
    T_THIRD_PARTY("third_party");

    private final String name;

    AuthType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
