package com.ixlalor.tv.library.account.model;

/**
 * Reply of the QR-code poll endpoint: the account that confirmed the code.
 */
public class SyncQRCodeData extends AbstractResultData<SyncQRCodeData.Data> {

    public static class Data {
        private String encodeEmail;

        public String getEncodeEmail() {
            return encodeEmail;
        }
    }
}
