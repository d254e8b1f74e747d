/*
 * Carries the text a user typed for an image code together with the ticket that identifies that
 * image. It adds both, as "imageCode" and "ticket", to the common parameters from PublicModel.
 */
package com.ixlalor.tv.library.account.retrofit.gateway.model;

import com.ixlalor.tv.library.account.retrofit.CommonParams;
import com.ixlalor.tv.library.account.retrofit.gateway.PublicModel;

import java.util.Map;

public class VerifyImageCodeModel extends PublicModel implements CommonParams {

    private static final String KEY_IMG_CODE = "imageCode";
    private static final String KEY_TICKET = "ticket";
    private String imageCode;
    private String ticket;

    /**
     * The image code comes first and the ticket second; both are Strings, so swapping them
     * compiles but sends each value under the wrong key.
     */
    public VerifyImageCodeModel(String imageCode, String ticket) {
        this.imageCode = imageCode;
        this.ticket = ticket;
    }


    public String getImageCode() {
        return imageCode;
    }

    public void setImageCode(String imageCode) {
        this.imageCode = imageCode;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    @Override
    public Map<String, Object> toParam() {
        // Each call extends a fresh parent map with the current field values, so setter changes
        // show up in the next call.
        Map<String, Object> map = super.toParam();
        map.put(KEY_IMG_CODE, this.imageCode);
        map.put(KEY_TICKET, this.ticket);
        return map;
    }

    @Override
    public String toString() {
        return "VerifyImageCodeModel{" +
                "imageCode='" + imageCode + '\'' +
                ", ticket='" + ticket + '\'' +
                '}';
    }
}
