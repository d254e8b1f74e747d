/*
 * Glide loader that fetches file-server images through one OkHttp client shared by its factory.
 * Each load gets a Fetcher whose loadData takes the domain and token from FileRequestParamManager,
 * sends the GlideUrl's own headers plus the token header, and loops: an IOException switches
 * domain once, a 401 refreshes the token once, and anything else ends the load. cancel aborts the
 * current call, and getId keys the cache by url and requested size.
 */
package com.ixlalor.tv.sharealbum.glide;

import android.content.Context;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.ixlalor.tv.sharealbum.http.HttpHeader;
import com.ixlalor.tv.sharealbum.manager.FileRequestParamManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads file-server urls: a relative url gets the routed domain in front and every request carries
 * the file token. A refused token is refreshed and a failed domain replaced, once each; any other
 * answer outside 2xx is an {@link HttpException}.
 */
public class AlbumUrlLoader implements ModelLoader<GlideUrl, InputStream> {
    private static final int HTTP_UNAUTHORIZED = 401;
    private final OkHttpClient mClient;

    AlbumUrlLoader(OkHttpClient client) {
        mClient = client;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
        return new Fetcher(model);
    }

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        /**
         * Created once per factory, so every loader it builds shares this connection pool.
         */
        private final OkHttpClient mClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new AlbumUrlLoader(mClient);
        }

        @Override
        public void teardown() {
        }
    }

    private class Fetcher implements DataFetcher<InputStream> {
        private final GlideUrl mUrl;
        /**
         * volatile so that cancel, called from another thread, sees the call of the latest
         * attempt.
         */
        private volatile Call mCall;
        private Response mResponse;

        Fetcher(GlideUrl url) {
            mUrl = url;
        }

        @Override
        public InputStream loadData(Priority priority) throws Exception {
            FileRequestParamManager manager = FileRequestParamManager.getInstance();
            String token = manager.getToken();
            // Each flag allows one retry of its kind, so at most three requests are made, for
            // example an IOException, then a 401 on the new domain, then a final answer.
            boolean domainRetried = false;
            boolean tokenRetried = false;
            while (true) {
                try {
                    mResponse = execute(manager.getDomain(), token);
                } catch (IOException e) {
                    // A second network failure, or one caused by cancel, clears the domain and
                    // ends the load instead of trying another.
                    if (domainRetried || (mCall != null && mCall.isCanceled())) {
                        manager.clearDomain();
                        throw e;
                    }
                    domainRetried = true;
                    // The token is kept when only the domain changes.
                    manager.updateDomain();
                    continue;
                }
                if (mResponse.isSuccessful()) {
                    return mResponse.body().byteStream();
                }
                // The body is closed before retrying or throwing so the connection is released;
                // code() and message() can still be read afterwards.
                mResponse.close();
                if (mResponse.code() == HTTP_UNAUTHORIZED && !tokenRetried) {
                    tokenRetried = true;
                    // The refreshed token is used for the next attempt.
                    token = manager.refreshToken();
                    continue;
                }
                throw new HttpException(mResponse.code(), mResponse.message());
            }
        }

        private Response execute(String domain, String token) throws IOException {
            String url = mUrl.toStringUrl();
            // Any url not starting with "http" is treated as a path and joined as domain + url
            // with nothing between them, so the separator must come from one of the two; a null
            // domain is an IOException and uses up the domain retry.
            if (!url.startsWith("http")) {
                if (domain == null) {
                    throw new IOException("no file server");
                }
                url = domain + url;
            }
            Request.Builder builder = new Request.Builder().url(url);
            for (Map.Entry<String, String> header : mUrl.getHeaders().entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            // Set after the model's headers, so it replaces any header there with the same name; a
            // null token is sent empty.
            builder.header(HttpHeader.FILE_AUTHORIZATION_PARAM, token == null ? "" : token);
            mCall = mClient.newCall(builder.build());
            return mCall.execute();
        }

        @Override
        public void cleanup() {
            // Closing the response also closes the stream that loadData handed to Glide.
            if (mResponse != null) {
                mResponse.close();
            }
        }

        @Override
        public String getId() {
            // Sizes asked of the server are part of the source, so each size is cached apart.
            Map<String, String> headers = mUrl.getHeaders();
            // A missing size header appears as "null" in the key.
            return mUrl.getCacheKey() + "#" + headers.get(HttpHeader.FILE_COMPRESS_WIDTH_PARAM)
                    + "x" + headers.get(HttpHeader.FILE_COMPRESS_HEIGHT_PARAM);
        }

        @Override
        public void cancel() {
            Call call = mCall;
            if (call != null) {
                call.cancel();
            }
        }
    }
}
