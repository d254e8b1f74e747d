/*
 * Holds the gateway host URLs and the relative request paths, grouped by feature in nested
 * classes. Each host ends with a slash and no path begins with one, so a host followed by a path
 * yields a single separator. Several path groups extend LoginPaths, so the login and register
 * constants can also be reached through PhonePaths, DefaultPaths or OauthPaths.
 */
package com.ixlalor.tv.library.auth.config;

/**
 * 配置Gateway服务的域名以及路径等
 */

public class ApiConfig {

    /*   **********   BEGIN  ： GATEWAY HOST PATHS    ************  */
    public static final class ServerUrls {

        public static final String OPEN_BASE_URL = "https://open.vendor.example/";
        public static final String GATEWAY_GDEV_URL = "https://dev.vendor.example/gdev3/accountcenter/";
        public static final String IXPI_BASE_URL = "http://dev.vendor.example/";
        public static final String GATEWAY_URL = "https://gateway.vendor.example/";
        // 测试环境
        public static final String TEST_ACCOUNT_CENTER_URL = "http://test.vendor.example/accountcenter/";
        /**
         * A bare address rather than a host name; it ends with a slash like the other hosts so the
         * relative paths below can follow it directly.
         */
        public static final String TEST_IP_URL = "http://203.0.113.10/";
    }
    /*   **********   END  ： GATEWAY HOST PATHS    ************  */

    /*   **********   BEGIN  ： GATEWAY REQUEST PATHS    ************  */

    public static class ApiPaths {

        /*   **********   BEGIN  ： ACCOUNT BASE API PATHS   ************  */

        public static class LoginPaths {
            //register
            public static final String REGISTER_VERIFY_CODE_PATH = "tv/register/verifyCode/get";
            public static final String REGISTER_PATH = "tv/register";

            // account login & logout
            public static final String LOGIN_ACCOUNT_PATH = "tv/login/account";
            public static final String LOGOUT_PATH = "tv/logout";

            // get and verify image code
            public static final String LOGIN_IMAGE_CODE_PATH = "tv/login/getImageCode";
            public static final String VERIFY_IMAGE_CODE_PATH = "tv/login/verifyImageCode";

            // Reset password
            public static final String PASSWORD_RESET_CODE_PATH = "tv/passwordReset/verifyCode/get";
            public static final String PASSWORD_RESET_PATH = "tv/passwordReset";

            public static final String TOKEN_AUTH_PATH = "tv/token/auth";

            /**
             * Unlike the other paths it ends with a slash, so anything appended to it follows the
             * slash directly.
             */
            public static final String USER_GET_PATH = "user/get/";

            public static final String H5_QRCODE_PATH = "tv/h5/qrcode";
            public static final String QRCODE_PATH = "uc/login/v1.0/qrcode";
        }

        /**
         * Inherits every LoginPaths constant, so for example PhonePaths.REGISTER_PATH resolves to
         * "tv/register" alongside the three passport paths declared here.
         */
        public static final class PhonePaths extends LoginPaths{
            public static final String PHONE_CODE_SEND_PATH = "passport/codes/phone/send";
            public static final String PHONE_CODE_AUTH_PATH = "passport/codes/phone/auth";
            public static final String MOBILE_BIND_PATH = "passport/account/mobile/bind";
        }

        /**
         * Declares nothing of its own; it exposes exactly the LoginPaths constants under another
         * name.
         */
        public static final class DefaultPaths extends LoginPaths{

        }
        /*   **********   END  ： ACCOUNT BASE API PATHS   ************  */


        /*   **********   BEGIN  ： OAUTH API PATHS   ************  */
        public static final class OauthPaths extends LoginPaths{

            /**
             * Prefixed onto the versioned OAuth paths at compile time; for example
             * AUTHORIZE_SDK_PATH becomes "v2/oauth/authorize/sdk".
             */
            public static final String API_VERSION_PREFIX = "v2/";

            public static final String OAUTH_TOKEN_PATH = "oauth/token";

            public static final String AUTHORIZE_SDK_PATH = API_VERSION_PREFIX + "oauth/authorize/sdk";
            /**
             * Both this and TOKEN_V2_ALT_PATH expand to "v2/oauth/token", while OAUTH_TOKEN_PATH
             * above is the same path without the prefix.
             */
            public static final String OAUTH_TOKEN_V2_PATH = API_VERSION_PREFIX + "oauth/token";
            public static final String CHECK_TOKEN_PATH = API_VERSION_PREFIX + "oauth/check_token";

            public static final String TOKEN_V2_ALT_PATH = API_VERSION_PREFIX + "oauth/token";
            /**
             * Carries no version prefix and sits under a different root than the other OAuth
             * paths.
             */
            public static final String USER_INFO_PATH = "uc/oauth2/v1.0/getUserInfo";
            /**
             * Spells out "v2/" literally instead of using API_VERSION_PREFIX, so changing the
             * prefix leaves this path as it is.
             */
            public static final String API_ROUTER_PATH = "v2/api/router";
        }
        /*   **********   END  ： OAUTH API PATHS   ************  */


        /*   **********   BEGIN  ： VIP API PATHS   ************  */
        public static final class UserPaths {
            // TV_VIP_INFO
            public static final String VIP_INFO_PATH = "tv/user/vip/info.json";

            //TV_ACTIVE
            public static final String ACTIVE_PATH = "tv/user/active.json";
        }
        /*   **********   END  ： VIP API PATHS   ************  */

    }

    /*   **********   END  ： GATEWAY REQUEST PATHS    ************  */

}
