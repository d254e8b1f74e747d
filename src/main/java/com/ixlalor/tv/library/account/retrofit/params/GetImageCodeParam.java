/*
 * Holds the requested image width and height and a ticket, and puts them under "width", "height"
 * and "ticket". Unlike the gateway models it adds no common device fields.
 */
package com.ixlalor.tv.library.account.retrofit.params;

import com.ixlalor.tv.library.account.retrofit.CommonParams;

import java.util.HashMap;
import java.util.Map;

public class GetImageCodeParam implements CommonParams {

    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_TICKET = "ticket";
    private int width;
    private int height;
    private String ticket;


    public GetImageCodeParam(int width, int height, String ticket) {
        this.width = width;
        this.height = height;
        this.ticket = ticket;
    }

    @Override
    public Map<String, Object> toParam() {

        // The two ints are boxed as Integers; no range check is made, so zero or negative sizes
        // are sent as given.
        return new HashMap<String, Object>() {
            {
                put(KEY_WIDTH, width);
                put(KEY_HEIGHT, height);
                put(KEY_TICKET, ticket);
            }
        };

    }
}
