package com.ixlalor.tv.library.account.retrofit.gateway.model;

import com.ixlalor.tv.library.account.retrofit.CommonParams;
import com.ixlalor.tv.library.account.retrofit.gateway.PublicModel;

import java.util.Map;

/**
 * Password reset body: the PublicModel fields plus the mailed code, the RSA-encrypted new password and the ticket of the code request.
 */
public class ResetPwdModel extends PublicModel implements CommonParams {
    private String code;
    private String password;
    private String ticket;

    public ResetPwdModel(String code, String password, String ticket) {
        this.code = code;
        this.password = password;
        this.ticket = ticket;
    }

    @Override
    public Map<String, Object> toParam() {
        Map<String, Object> map = super.toParam();
        map.put("code", code);
        map.put("password", password);
        map.put("ticket", ticket);
        return map;
    }
}
