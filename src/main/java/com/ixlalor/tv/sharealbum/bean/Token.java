package com.ixlalor.tv.sharealbum.bean;

/**
 * File-server token, sent as the "authorization" header of file requests.
 */
public class Token {
    private String token;

    public String getToken() {
        return token;
    }

}
