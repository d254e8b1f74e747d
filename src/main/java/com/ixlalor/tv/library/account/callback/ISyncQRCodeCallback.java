/*
 * Delivers a result of the type SyncQRCodeData, which syncQRCode returns.
 */
package com.ixlalor.tv.library.account.callback;

import com.ixlalor.tv.library.account.model.SyncQRCodeData;

public interface ISyncQRCodeCallback extends ICallback {
    void onQRCodeSync(SyncQRCodeData data);
}
