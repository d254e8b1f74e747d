package com.ixlalor.tv.library.account.retrofit;

import com.google.gson.Gson;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * A parameter map sent as a JSON request body.
 */
public class JsonRequestBody {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static RequestBody toRequestBody(Map<String, Object> params) {
        return RequestBody.create(JSON, new Gson().toJson(params));
    }
}
