package com.ixlalor.tv.library.account.retrofit.d.a;

/**
 * Checker of connectivity
 */
public interface NetworkChecker {
    /**
     * @return if the connectivity exist
     */
    boolean isConnected();
}
