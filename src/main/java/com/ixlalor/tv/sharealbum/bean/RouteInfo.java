package com.ixlalor.tv.sharealbum.bean;

/**
 * File-server base URLs, first one preferred.
 */
public class RouteInfo {
    private String[] address;

    public String[] getAddress() {
        return address;
    }
}
