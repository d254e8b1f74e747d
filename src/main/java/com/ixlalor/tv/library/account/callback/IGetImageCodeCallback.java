/*
 * Delivers a fetched image code as a raw byte array.
 */
package com.ixlalor.tv.library.account.callback;

public interface IGetImageCodeCallback extends ICallback {
    void onImageGot(byte[] bytes);
}
