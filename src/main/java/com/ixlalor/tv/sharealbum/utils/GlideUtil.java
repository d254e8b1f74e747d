/*
 * Loads album item images with Glide through GlideUrl objects. The path ends with the item's file
 * id passed through Util.getBase64Encoder, and a bucket header comes from the item. The three
 * setImage overloads fetch a thumbnail path with compress-width and compress-height headers, show
 * a placeholder and rotate the bitmap by the item's orientation with RotateTransformation; they
 * differ in size and in how a listener is attached. download fetches the full-image path as bytes
 * into a caller's target.
 */
package com.ixlalor.tv.sharealbum.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.ixlalor.tv.sharealbum.app.ShareAlbumApplication;
import com.ixlalor.tv.sharealbum.bean.AlbumTvItem;
import com.ixlalor.tv.sharealbum.glide.RotateTransformation;

public class GlideUtil {
    private static final String TAG = "GlideUtil";

    public static void setImage(Context context, AlbumTvItem item, int emptyImageId, ImageView imageView) {
        // A null item or empty file id shows the empty image at once and starts no request.
        if (item == null || TextUtils.isEmpty(item.getFileId())) {
            imageView.setImageResource(emptyImageId);
        } else {
            String url = "/v4/tv-thumb/" + Util.getBase64Encoder(item.getFileId());
            // The headers travel with the request, and this overload fixes the requested thumbnail
            // size at 256 by 256.
            GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                    .addHeader("bucket", item.getBucket())
                    .addHeader("compress-width", "256")
                    .addHeader("compress-height", "256")
                    .build());
            Glide.with(context).load(glideUrl).asBitmap()
                    .placeholder(emptyImageId)
                    .listener(new RequestListener<GlideUrl, Bitmap>() {
                        // Both callbacks return false, so Glide still handles the failure or sets
                        // the bitmap itself. The listener only adds a log line on failure.
                        @Override
                        public boolean onException(Exception e, GlideUrl model, Target<Bitmap> target, boolean isFirstResource) {
                            LogUtil.d(TAG,"exception " + e.getLocalizedMessage());
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, GlideUrl model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .transform(new RotateTransformation(context, item.getOrientation()))
                    .into(imageView);
        }
    }

    /**
     * Same request as above, with the caller's size in both compress headers (for example, 512
     * gives "512") and no listener.
     */
    public static void setImage(Context context, AlbumTvItem item, int emptyImageId, ImageView imageView,int size) {
        if (item == null || TextUtils.isEmpty(item.getFileId())) {
            imageView.setImageResource(emptyImageId);
        } else {
            String url = "/v4/tv-thumb/" + Util.getBase64Encoder(item.getFileId());
            GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                    .addHeader("bucket", item.getBucket())
                    .addHeader("compress-width", String.valueOf(size))
                    .addHeader("compress-height", String.valueOf(size))
                    .build());
            Glide.with(context).load(glideUrl).asBitmap()
                    .placeholder(emptyImageId)
                    .transform(new RotateTransformation(context, item.getOrientation()))
                    .into(imageView);
        }
    }

    /**
     * Takes a caller-supplied listener and logs the path and size before loading.
     */
    public static void setImage(Context context, AlbumTvItem item, int emptyImageId, ImageView imageView, int size, RequestListener listener) {
        if (item == null || TextUtils.isEmpty(item.getFileId())) {
            imageView.setImageResource(emptyImageId);
        } else {
            String url = "/v4/tv-thumb/" + Util.getBase64Encoder(item.getFileId());
            LogUtil.d(TAG,"Path " + url + " size " + size);
            GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                    .addHeader("bucket", item.getBucket())
                    .addHeader("compress-width", String.valueOf(size))
                    .addHeader("compress-height", String.valueOf(size))
                    .build());
            Glide.with(context).load(glideUrl).asBitmap()
                    .placeholder(emptyImageId)
                    .listener(listener)
                    .transform(new RotateTransformation(context, item.getOrientation()))
                    .into(imageView);
        }
    }

    /**
     * Returns false without a request when the item or file id is missing. true means only that a
     * load was started, not that it succeeded.
     */
    public static boolean download(AlbumTvItem item, SimpleTarget simpleTarget) {
        if (item == null || TextUtils.isEmpty(item.getFileId())) {
            return false;
        } else {
            String url = "/v4/get/" + Util.getBase64Encoder(item.getFileId());
            GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                    .addHeader("bucket", item.getBucket())
                    .build());
            // The application context ties the load to the process rather than an activity.
            // asBitmap().toBytes() decodes the image and then re-encodes it into a byte array for
            // the target.
            Glide.with(ShareAlbumApplication.getApplication()).load(glideUrl).asBitmap().toBytes()
                    .into(simpleTarget);
            return true;
        }
    }
}
