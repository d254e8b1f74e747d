/*
 * Holds an image code and a ticket and hands them to the request layer as a two-entry map through
 * toParam, the CommonParams contract.
 */
package com.ixlalor.tv.library.account.retrofit.params;

import com.ixlalor.tv.library.account.retrofit.CommonParams;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: VerifyImageCodeParam
 * @Description: Parameters of VerifyImageCode request.
 */
public class VerifyImageCodeParam implements CommonParams {

    /**
     * Map keys under which the two values are sent.
     */
    private static final String KEY_IMG_CODE = "imageCode";
    private static final String KEY_TICKET = "ticket";

    private String imageCode;
    private String ticket;

    public VerifyImageCodeParam(String code, String ticket) {

        imageCode = code;
        this.ticket = ticket;
    }

    @Override
    public Map<String, Object> toParam() {

        // Builds a fresh map on each call through an anonymous HashMap subclass whose initializer
        // runs the puts; null values are kept as null entries.
        return new HashMap<String, Object>() {
            {
                put(KEY_IMG_CODE, imageCode);
                put(KEY_TICKET, ticket);
            }
        };
    }
}
