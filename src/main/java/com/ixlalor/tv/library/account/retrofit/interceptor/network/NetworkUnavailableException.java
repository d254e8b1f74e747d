/*
 * Unchecked exception that NetworkCheckInterceptor throws, with a localized message, when no
 * network is available.
 */
package com.ixlalor.tv.library.account.retrofit.interceptor.network;

public class NetworkUnavailableException extends RuntimeException {

    private static final long serialVersionUID = -871610084437461082L;

    public NetworkUnavailableException(String detailMessage) {
        super(detailMessage);
    }
}
