package com.ixlalor.tv.library.account.retrofit.gateway.model;

import com.ixlalor.tv.library.account.retrofit.CommonParams;
import com.ixlalor.tv.library.account.retrofit.gateway.PublicModel;

import java.util.Map;

/**
 * Image code body: the PublicModel fields plus the image size and the ticket of the risky sign-in.
 */
public class GetImageCodeModel extends PublicModel implements CommonParams {
    private int width;
    private int height;
    private String ticket;

    public GetImageCodeModel(int width, int height, String ticket) {
        this.width = width;
        this.height = height;
        this.ticket = ticket;
    }

    @Override
    public Map<String, Object> toParam() {
        Map<String, Object> map = super.toParam();
        map.put("width", width);
        map.put("height", height);
        map.put("ticket", ticket);
        return map;
    }
}
