/*
 * Receives a QR code either as a gateway QRCodeResponse or as the AbstractResultData of
 * GetQRCodeData that getQRCode returns.
 */
package com.ixlalor.tv.library.account.callback;

import com.ixlalor.tv.library.account.model.AbstractResultData;
import com.ixlalor.tv.library.account.model.GetQRCodeData;
import com.ixlalor.tv.library.account.retrofit.gateway.response.QRCodeResponse;

public interface IGetQRCodeCallback extends ICallback {
    void onQRCodeGot(QRCodeResponse response);
    void onQRCodeGot(AbstractResultData<GetQRCodeData> result);
}
