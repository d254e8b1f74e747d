/*
 * Builds the parameters for a QR-code login call. The type is one of two QRType values; a code
 * string is kept and sent only for the sync type.
 */
package com.ixlalor.tv.library.account.retrofit.params;

import com.ixlalor.tv.library.account.retrofit.CommonParams;

import java.util.HashMap;
import java.util.Map;

public class QRCodeLoginParam implements CommonParams {
    private static final String KEY_TYPE = "type";
    private static final String KEY_QRCODE = "qrcode";

    private int type;
    private String qrcode;

    public QRCodeLoginParam(QRType type) {
        this.type = type.getValue();
    }

    /**
     * For any type but SYNC_CODE the code argument is dropped. new QRCodeLoginParam(GET_CODE,
     * "abc") keeps qrcode null and sends only {type=1}, while SYNC_CODE with "abc" sends {type=2,
     * qrcode="abc"}.
     */
    public QRCodeLoginParam(QRType type, String qrcode) {
        this(type);
        if (type == QRType.SYNC_CODE) {
            this.qrcode = qrcode;
        }
    }

    @Override
    public Map<String, Object> toParam() {

        return new HashMap<String, Object>() {
            {
                put(KEY_TYPE, type);
                // The stored int is compared with 2 here because the enum itself is not kept after
                // construction.
                if (type == QRType.SYNC_CODE.getValue()) {
                    put(KEY_QRCODE, qrcode);
                }
            }
        };
    }

    @Override
    public String toString() {
        return "QRCodeLoginParam{" +
                "type=" + type +
                ", qrcode='" + qrcode + '\'' +
                '}';
    }

    /**
     * Each constant carries the number sent under "type": GET_CODE is 1 and SYNC_CODE is 2.
     */
    public enum QRType {
        GET_CODE(1),
        SYNC_CODE(2);
        private int value;

        QRType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
