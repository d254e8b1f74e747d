/*
 * Packages registration input: the account passed in is stored as code and sent under "code" with
 * "password". The class also declares two int-valued enums, ChannelType and RegisterType, whose
 * numbers come from getValue.
 */
package com.ixlalor.tv.library.account.retrofit.params;

import com.ixlalor.tv.library.account.retrofit.CommonParams;

import java.util.HashMap;
import java.util.Map;

public class RegisterParam implements CommonParams {

    // <editor-fold desc="Key">

    private static final String KEY_CODE = "code";

    private static final String KEY_PASSWORD = "password";

    private static final String KEY_REG_TYPE = "registerType";


    public static final String KEY_TICKET = "ticket";


    // </editor-fold>

    // <editor-fold desc="字段">

    private String code;

    private String password;

    private String ticket;

    // </editor-fold>

    public enum ChannelType {
        /**
         * Values go from 0 to 8 in declaration order, so TV is 8. getValue returns the stored
         * number, which here matches ordinal(); reordering constants would not change getValue.
         */
        Unknown(0),
        Store(1),
        Official(2),
        Weichat(3),
        IndiaStore(4),
        Others(5),
        Rom(6),
        AppCommunity(7),
        TV(8);

        ChannelType(int value) {
            this.value = value;
        }

        private int value;

        public int getValue() {
            return value;
        }

    }

    public enum RegisterType {
        /**
         * Values go from 0 to 4 in declaration order, matching ordinal(); getValue returns the
         * stored number, not the position.
         */
        Unknown(0),
        PhoneNumber(1),
        Email(2),
        Username(3),
        ThirdParty(4);

        RegisterType(int value) {
            this.value = value;
        }

        private int value;

        public int getValue() {
            return value;
        }
    }


    // <editor-fold desc="构造器">

    public RegisterParam(String account, String password) {
        // The account string is stored in code, so the server receives it under the "code" key
        // rather than "account".
        this.code = account;
        this.password = password;
    }

    public RegisterParam(String account, String password, int registerType) {
        this(account, password);
    }


    @Override
    public Map<String, Object> toParam() {

        // An anonymous HashMap subclass is filled from the two fields at call time; only "code"
        // and "password" are sent.
        return new HashMap<String, Object>() {
            {
                put(KEY_CODE, code);
                put(KEY_PASSWORD, password);
            }
        };

    }

    // </editor-fold>

}
