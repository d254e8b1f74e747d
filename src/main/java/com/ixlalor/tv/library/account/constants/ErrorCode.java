/*
 * Collects the error code strings the account services return, split by where the error comes
 * from: the gateway's codes are lowercase dotted names, and the API's codes are uppercase with
 * underscores. Code that handles a failed response compares the server's code against these
 * constants to pick its reaction.
 */
package com.ixlalor.tv.library.account.constants;

public final class ErrorCode {

    /**
     * These codes come from the request gateway itself and cover deployment, missing or illegal
     * tokens and authorization failures.
     */
    public static final class GatewayErrorCode {

        public static final String ISP_API_NOT_DEPLOYED = "isp.api-not-deployed";

        public static final String ISV_MISSING_TOKEN = "isv.missing-token";

        public static final String ISV_INVOKER_REQUEST_ERROR = "isv.invoker-request-error";

        public static final String AUTH_UNAUTHORIZED_REQUEST = "auth.unauthorized-request";

        public static final String AUTH_ACCESS_TOKEN_ILLEGAL = "auth.access-token-illegal";

    }

    /**
     * These codes come from the account API and cover expired refresh tokens, wrong passwords,
     * image-code risk checks, terminated users, QR login states and invalid auth tokens.
     */
    public static final class ApiErrorCode {

        public static final String OPT_APP_REFRESH_TOKEN_OVERDUE = "OPT_APP_REFRESH_TOKEN_OVERDUE";

        public static final String FIELD_PWD_WRONG = "FIELD_PWD_WRONG";

        public static final String SERVICE_LOGIN_RISK_IMAGECODE = "SERVICE_LOGIN_RISK_IMAGECODE";

        public static final String SERVICE_TERMINATED_USER_LOGIN = "SERVICE_TERMINATED_USER_LOGIN";

        public static final String FIELD_QRCODE_EXPIRE = "FIELD_QRCODE_EXPIRE";

        public static final String QRCODE_HAS_NOT_LOGIN = "QRCODE_HAS_NOT_LOGIN";

        public static final String SERVICE_AUTH_TOKEN_INVALID = "SERVICE_AUTH_TOKEN_INVALID";

    }

}
