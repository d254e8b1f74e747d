package com.ixlalor.tv.library.account.retrofit.interceptor.network;

/**
 * Checker of connectivity
 */
public interface NetworkChecker {
    /**
     * @return if the connectivity exist
     */
    boolean isConnected();
}
