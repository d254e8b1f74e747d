/*
 * Holds the relative endpoint paths, gateway method names and base host URLs that the account
 * library's network calls are built from. Path groups the relative paths by service in nested
 * classes, and some of those classes extend Common so they inherit its paths. GatewayMethod maps
 * the runtime class of a request model to the method name sent with it to the gateway. Host
 * resolves the auth base URL once, when the class is initialized, and prefers a value stored in
 * the device's global settings over the built-in default. The paths have no leading slash, so they
 * join directly onto the built-in hosts, which end with one.
 */
package com.ixlalor.tv.library.account.constants;

import android.provider.Settings;
import android.text.TextUtils;

import com.ixlalor.tv.library.account.retrofit.gateway.PublicModel;
import com.ixlalor.tv.library.account.retrofit.gateway.model.AuthTokenModel;
import com.ixlalor.tv.library.account.retrofit.gateway.model.GetImageCodeModel;
import com.ixlalor.tv.library.account.retrofit.gateway.model.GetUserInfoModel;
import com.ixlalor.tv.library.account.retrofit.gateway.model.LoginModel;
import com.ixlalor.tv.library.account.retrofit.gateway.model.LogoutModel;
import com.ixlalor.tv.library.account.retrofit.gateway.model.QRCodeModel;
import com.ixlalor.tv.library.account.retrofit.gateway.model.RegisterCodeModel;
import com.ixlalor.tv.library.account.retrofit.gateway.model.RegisterModel;
import com.ixlalor.tv.library.account.retrofit.gateway.model.ResetPwdCodeModel;
import com.ixlalor.tv.library.account.retrofit.gateway.model.ResetPwdModel;
import com.ixlalor.tv.library.account.retrofit.gateway.model.VerifyImageCodeModel;
import com.ixlalor.tv.library.account.util.ApplicationContextHolder;
import com.ixlalor.tv.library.account.util.Logger;

public class WebConstants {

    public static class Path {

        public static class Common {
            public static final String REG_CODE = "tv/register/verifyCode/get";

            public static final String REGISTER = "tv/register";

            public static final String LOGIN = "tv/login/account";

            public static final String GET_IMG_CODE = "tv/login/getImageCode";

            public static final String VERIFY_IMG_CODE = "tv/login/verifyImageCode";

            public static final String LOGOUT = "tv/logout";

            public static final String PWD_RESET = "tv/passwordReset";

            public static final String PWD_RESET_GET_VERIFY_CODE = "tv/passwordReset/verifyCode/get";

            public static final String AUTH_TOKEN = "tv/token/auth";

            public static final String GET_QR_CODE = "tv/h5/qrcode";

            public static final String SYNC_QR_CODE = "uc/login/v1.0/qrcode";

            public static final String QUERY_USER_BY_TOKEN = "user/get/";

        }

        /**
         * Auth inherits every Common path but declares its own AUTH_TOKEN, which hides
         * Common.AUTH_TOKEN, so Auth.AUTH_TOKEN gives the OAuth token path and not the login token
         * path.
         */
        public static final class Auth extends Common {

            public static final String AUTH_BASE = "v2/";

            /**
             * Paths built on AUTH_BASE become versioned, so this one resolves to the v2 authorize
             * path. AUTH_TOKEN below does not use the prefix.
             */
            public static final String AUTH_CODE = AUTH_BASE + "oauth/authorize/sdk";

            public static final String AUTH_TOKEN = "oauth/token";

            public static final String ACCESSTOKEN = AUTH_BASE + "oauth/token";

            public static final String ACCESSTOKEN_VERIFY = AUTH_BASE + "oauth/check_token";

            /**
             * 获取用户信息
             */
            public static final String GET_USER_INFO = "uc/oauth2/v1.0/getUserInfo";

            /**
             * 刷新token
             */
            public static final String REFRESH_ACCESSTOKEN = AUTH_BASE + "oauth/token";

            /**
             * Api Router接口
             */
            public static final String API_ROUTER = AUTH_BASE + "api/router";
        }

        /**
         * The CN and OS classes add their own paths to everything inherited from Common. OS adds
         * none, so it exposes exactly Common's paths.
         */
        public static final class CN extends Common {

            public static final String PHONE_SEND = "passport/codes/phone/send";

            public static final String PHONE_AUTH = "passport/codes/phone/auth";

            public static final String MOBILE_BIND = "passport/account/mobile/bind";

        }

        public static final class OS extends Common {


        }

        /**
         * DMS does not extend Common, so it offers only its own two paths.
         */
        public static final class DMS {
            public static final String EROS_VIP_INFO = "tv/user/vip/info.json";
            public static final String EROS_VIP_ACTIVE = "tv/user/active.json";
        }

        public static final class GatewayMethod {

            private static final String TAG = GatewayMethod.class.getSimpleName();

            /**
             * REGISTER_CODE, REGISTER and LOGIN are not final because the static block below
             * reassigns them. The values written here never reach a caller.
             */
            public static String REGISTER_CODE = "account.mob.register.verifyCode.get";

            public static String REGISTER = "account.mob.register";

            public static String LOGIN = "account.mob.login.account";

            /**
             * 获取登录图形验证码
             */
            public static final String LOGIN_GET_IMAGE_CODE = "account.tv.login.imagecode.get";

            /**
             * 验证登录图形验证码
             */
            public static final String LOGIN_VERIFY_IMAGE_CODE = "account.tv.login.imagecode.verify";

            /**
             * 登出
             */
            public static final String LOGOUT = "account.tv.logout";

            /**
             * 获取密码找回验证码
             */
            public static final String RESET_PWD_CODE = "account.tv.passwordreset.verifycode.get";

            /**
             * 密码找回
             */
            public static final String RESET_PWD = "account.tv.passwordreset";

            /**
             * 获取二维码
             */
            public static final String QR_CODE = "account.tvh5.login.qrcode";

            /**
             * 获取登录用token
             */
            public static final String AUTH_TOKEN = "account.tv.authtoken";

            /**
             * 获取登录用户信息
             */
            public static final String GET_USER_INFO = "user.get.internal";

            /**
             * 获取登录用token
             */
            public static final String AUTH_TOKEN_HT = "account.tv.token.authlogin";

            static {
                // Static initializers run in textual order, so these assignments replace the field
                // initializers above before any caller can read them. For example, LOGIN ends up
                // as the account.tv value, not the account.mob one.
                REGISTER_CODE = "account.tv.register.verifycode.get";
                REGISTER = "account.tv.register";
                LOGIN = "account.tv.account.login";
            }

            /**
             * Tests the model against each request type in turn and returns the first method name
             * that matches. The order only matters if one model class extends another.
             */
            public static String getMethodString(PublicModel model) {
                // A null model is only logged. It then falls through, and since instanceof is
                // false for null, the method returns the empty string.
                if (model == null) {
                    Logger.e(TAG, "Param model is null!");
                }
                if (model instanceof RegisterCodeModel) {
                    return REGISTER_CODE;
                }
                if (model instanceof RegisterModel) {
                    return REGISTER;
                }
                if (model instanceof LoginModel) {
                    return LOGIN;
                }
                if (model instanceof GetImageCodeModel) {
                    return LOGIN_GET_IMAGE_CODE;
                }
                if (model instanceof VerifyImageCodeModel) {
                    return LOGIN_VERIFY_IMAGE_CODE;
                }
                if (model instanceof LogoutModel) {
                    return LOGOUT;
                }
                if (model instanceof ResetPwdCodeModel) {
                    return RESET_PWD_CODE;
                }
                if (model instanceof ResetPwdModel) {
                    return RESET_PWD;
                }
                if (model instanceof QRCodeModel) {
                    return QR_CODE;
                }
                if (model instanceof AuthTokenModel) {
                    return AUTH_TOKEN;
                }
                if (model instanceof GetUserInfoModel) {
                    return GET_USER_INFO;
                }
                // Any model type not listed here, including null, gets an empty method name.
                return "";
            }
        }

    }

    public static final class Host {
        private static final boolean isOnLine = true;

        public static final String AuthHost_dev3 = "http://dev3.auth.example/";

        // A URL configured in the global settings overrides the default host
        public static final String AuthHost =
                TextUtils.isEmpty(getConfiguredAuthUrl())
                        ? "https://gateway.account.example/"
                        : getConfiguredAuthUrl();

        /**
         * OS shares the auth host resolved above, including any override from global settings.
         */
        public static final String OS = AuthHost;

         public static final String OS_Test = "http://test.account.example/accountcenter/"; // testing

        public static final String CN = "https://open.account.example/";

        public static final String DMSHost = "http://203.0.113.10/";

        /**
         * Global settings key whose non-empty value replaces the default auth host.
         */
        private static final String SETTINGS_GLOBAL_KEY_CLI_CONF = "account_sdk_auth_url_conf";

        /**
         * Settings.Global.getString returns null when the key is absent, and TextUtils.isEmpty
         * treats that the same as an empty value. Because AuthHost is static final, this lookup
         * happens only while Host initializes, and later changes to the setting are not seen in
         * the running process.
         */
        private static String getConfiguredAuthUrl() {
            return Settings.Global.getString(ApplicationContextHolder.getContext().getContentResolver(),
                    SETTINGS_GLOBAL_KEY_CLI_CONF);
        }

    }
}
