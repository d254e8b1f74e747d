/*
 * Carries a QR-code request's numeric type and code string, and adds them as "type" and "qrcode"
 * to the common parameters from PublicModel.
 */
package com.ixlalor.tv.library.account.retrofit.gateway.model;

import com.ixlalor.tv.library.account.retrofit.CommonParams;
import com.ixlalor.tv.library.account.retrofit.gateway.PublicModel;

import java.util.Map;

public class QRCodeModel extends PublicModel implements CommonParams {


    private static final String KEY_TYPE = "type";
    private static final String KEY_QR_CODE = "qrcode";
    /**
     * Kind of QR request as a plain int; this class accepts any value.
     */
    private int type;
    private String qrcode;

    public QRCodeModel(int type, String qrCode) {
        this.type = type;
        this.qrcode = qrCode;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    @Override
    public Map<String, Object> toParam() {
        // The int type goes into the map boxed as an Integer, and the code string is passed
        // through unchecked, so a null code is still put under its key.
        Map<String, Object> map = super.toParam();
        map.put(KEY_TYPE, this.type);
        map.put(KEY_QR_CODE, this.qrcode);
        return map;
    }

    @Override
    public String toString() {
        return "QRCodeModel{" +
                "type=" + type +
                ", qrcode='" + qrcode + '\'' +
                '}';
    }
}
