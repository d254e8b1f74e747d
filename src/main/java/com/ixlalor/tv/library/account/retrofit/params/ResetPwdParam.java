package com.ixlalor.tv.library.account.retrofit.params;

import java.util.HashMap;
import java.util.Map;

/**
 * Password reset: the mailed code, the RSA-encrypted new password and the ticket of the code request.
 */
public class ResetPwdParam extends AbsParam {
    private String code;
    private String password;
    private String ticket;

    public ResetPwdParam(String code, String password, String ticket) {
        this.code = code;
        this.password = password;
        this.ticket = ticket;
    }

    @Override
    public Map<String, Object> toParam() {
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("password", password);
        map.put("ticket", ticket);
        return map;
    }
}
