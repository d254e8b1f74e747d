/*
 * Sends each call as a form POST through one shared OkHttp client and reads the reply with Gson.
 * When the body gives no object of the expected type (or, for execute, one with no ret), it builds
 * an empty instance of that type by reflection. That instance is filled with an error holding the
 * HTTP status and the raw body, so callers read failures from fields rather than from a null.
 */
package com.ixlalor.alita.sdk.client;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ixlalor.alita.sdk.request.BaseRequest;
import com.ixlalor.alita.sdk.request.SdkAuthorizeRequest;
import com.ixlalor.alita.sdk.request.TokenRequest;
import com.ixlalor.alita.sdk.response.BaseResponse;
import com.ixlalor.alita.sdk.response.OAuthResponse;
import com.ixlalor.alita.sdk.response.SdkAuthorizeResponse;
import com.ixlalor.alita.sdk.response.TokenResponse;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stands in for the account gateway's client SDK (com.ixlalor.alita.sdk), which no registry serves:
 * a small client over OkHttp with only the members the account SDK calls.
 * <ul>
 * <li>getAccessToken: POST {baseUrl}oauth/token (grant_type, code, client_id, client_secret);</li>
 * <li>getSdkAuthorizeCode: POST {baseUrl}oauth/authorize/sdk (header token = user token;
 * response_type, client_id, client_type);</li>
 * <li>execute: POST {baseUrl}api/router (method, access_token, client_id, timestamp, biz_content =
 * JSON of the biz model); the reply {ret, errCode, errMsg, data} is parsed into the request's
 * response type.</li>
 * </ul>
 * The private key is kept for the gateway's request signature; requests go unsigned, as the local
 * stand-in gateway checks none. Replies are never null; a transport failure is thrown unchecked.
 */
public class AlitaClient {
    private static final Gson GSON = new Gson();
    private final String baseUrl;
    private final String clientId;
    private final String clientSecret;
    private final String privateKey;
    private final OkHttpClient http = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();

    public AlitaClient(String baseUrl, String clientId, String clientSecret, String privateKey) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        this.clientId = clientId == null ? "" : clientId;
        this.clientSecret = clientSecret == null ? "" : clientSecret;
        this.privateKey = privateKey;
    }

    public TokenResponse getAccessToken(TokenRequest request) {
        FormBody.Builder form = new FormBody.Builder()
                .add("grant_type", request.getGrantType() == null ? "" : request.getGrantType().getValue())
                .add("client_id", clientId)
                .add("client_secret", clientSecret);
        if (request.getCode() != null) {
            form.add("code", request.getCode());
        }
        return oauth(new Request.Builder().url(baseUrl + "oauth/token").post(form.build()), TokenResponse.class);
    }

    public SdkAuthorizeResponse getSdkAuthorizeCode(SdkAuthorizeRequest request) {
        FormBody form = new FormBody.Builder()
                .add("response_type", request.getResponseType() == null ? "" : request.getResponseType().getValue())
                .add("client_id", clientId)
                .add("client_type", request.getClientType() == null ? "" : request.getClientType().getValue())
                .build();
        Request.Builder builder = new Request.Builder().url(baseUrl + "oauth/authorize/sdk").post(form);
        if (request.getUserToken() != null) {
            builder.header("token", request.getUserToken());
        }
        return oauth(builder, SdkAuthorizeResponse.class);
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseResponse> T execute(BaseRequest<T> request, String accessToken) {
        FormBody form = new FormBody.Builder()
                .add("method", request.getMethodName())
                .add("access_token", accessToken == null ? "" : accessToken)
                .add("client_id", clientId)
                .add("timestamp", String.valueOf(System.currentTimeMillis()))
                .add("biz_content", request.getBizModel() == null ? "{}" : GSON.toJson(request.getBizModel()))
                .build();
        Class<T> type = (Class<T>) request.getResponseClass();
        Reply reply = post(new Request.Builder().url(baseUrl + "api/router").post(form));
        T response = parse(reply.body, type);
        if (response == null || response.getRet() == null) {
            response = newInstance(type);
            response.setRet("0");
            response.setErrCode("isp.http-" + reply.code);
            response.setErrMsg(reply.body);
        }
        response.setBody(reply.body);
        return response;
    }

    private <T extends OAuthResponse> T oauth(Request.Builder builder, Class<T> type) {
        Reply reply = post(builder);
        T response = parse(reply.body, type);
        if (response == null) {
            response = newInstance(type);
            response.setError("server_error");
            response.setError_description("HTTP " + reply.code + ": " + reply.body);
        }
        return response;
    }

    private Reply post(Request.Builder builder) {
        try (Response response = http.newCall(builder.build()).execute()) {
            return new Reply(response.code(), response.body() == null ? "" : response.body().string());
        } catch (IOException e) {
            throw new IllegalStateException("gateway unreachable: " + e.getMessage(), e);
        }
    }

    private static <T> T parse(String body, Class<T> type) {
        try {
            return GSON.fromJson(body, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static <T> T newInstance(Class<T> type) {
        try {
            return type.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class Reply {
        final int code;
        final String body;

        Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }
}
