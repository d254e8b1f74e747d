/*
 * Lazily created singleton that holds one OkHttp client. The client stamps each request with the
 * OCLOUD headers and logs it. Retrofit services are built on that client with Gson and RxJava2
 * adapters, for any base url.
 */
package com.ixlalor.tv.sharealbum.manager;

import com.ixlalor.tv.sharealbum.http.HttpHeader;
import com.ixlalor.tv.sharealbum.utils.LogUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of the album API: Gson bodies, RxJava2 calls and the OCLOUD-*
 * headers of {@link HttpHeader} on every request.
 */
public class RetrofitManager {
    private static final String TAG = "RetrofitManager";
    private final OkHttpClient mClient;

    private RetrofitManager() {
        // Sends OkHttp's log lines to LogUtil under this class's tag.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                LogUtil.d(TAG, message);
            }
        });
        // BASIC logs only the request and response lines, not headers or bodies, so the token
        // header is not written to the log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        mClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Header values are read from HttpHeader on every request, so a changed
                        // token or registration id applies at once without rebuilding the client;
                        // header() replaces any value a service method already set.
                        Request request = chain.request().newBuilder()
                                .header(HttpHeader.OCLOUD_TOKEN_KEY, HttpHeader.getOcloudToken())
                                .header(HttpHeader.OCLOUD_REGISTRATION_ID_KEY, HttpHeader.getRegistrationId())
                                .header(HttpHeader.OCLOUD_IMEI_KEY, HttpHeader.getOcloudIMEI())
                                .header(HttpHeader.OCLOUD_MODEL_KEY, HttpHeader.getOcloudMODEL())
                                .header(HttpHeader.OCLOUD_BRAND_KEY, HttpHeader.getOcloudBrand())
                                .header(HttpHeader.OCLOUD_COLOROS_KEY, HttpHeader.getOcloudColoros())
                                .header(HttpHeader.OCLOUD_VERSION_KEY, HttpHeader.getOcloudVersion())
                                .build();
                        return chain.proceed(request);
                    }
                })
                .addInterceptor(loggingInterceptor)
                .build();
    }

    /**
     * Holder idiom: class initialisation creates the one instance on the first getInstance call,
     * without explicit locking.
     */
    private static class HOLDER {
        static RetrofitManager sRetrofitManager = new RetrofitManager();
    }

    public static RetrofitManager getInstance() {
        return HOLDER.sRetrofitManager;
    }

    public <T> T create(Class<T> service, String baseUrl) {
        // A new Retrofit is built on every call, but all of them share mClient and its
        // interceptors.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(mClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service);
    }
}
