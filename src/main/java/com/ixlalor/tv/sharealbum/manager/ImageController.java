/*
 * Handles image actions for album items: downloading, rotating an ImageView's bitmap, and getting
 * a screensaver file path that is downloaded only when not already present. download hands the
 * item to a new DownloadManager and re-posts its outcome to the main looper, so the caller's
 * OptionCallback runs on the UI thread. setScreensaver builds on download and returns early when
 * the file already exists. No state is kept between calls. savePicture writes raw bytes to a path
 * only while external storage is mounted.
 */
package com.ixlalor.tv.sharealbum.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.ixlalor.tv.sharealbum.bean.AlbumTvItem;
import com.ixlalor.tv.sharealbum.utils.FileUtil;
import com.ixlalor.tv.sharealbum.utils.LogUtil;
import com.ixlalor.tv.sharealbum.utils.ToastUtil;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageController {
    private static final String TAG = "ImageController";

    /**
     * Result hook shared by download and setScreensaver; onSuccess receives a file path, onFailed
     * carries no detail.
     */
    public interface OptionCallback {
        void onSuccess(String localPath);

        void onFailed();
    }

    /**
     * 下载图片
     */
    public boolean download(final Context context, AlbumTvItem item, final OptionCallback callback) {
        // Each call builds its own DownloadManager, so concurrent downloads never share a
        // callback; both outcomes are posted to the main looper so the toast and the caller's
        // callback run on the UI thread whichever thread reports them.
        DownloadManager downloadManager = new DownloadManager(new OptionCallback() {
            @Override
            public void onSuccess(final String localPath) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d(TAG, "download success");
                        // The scan is requested before the caller is told, so the path is handed
                        // to FileUtil.scanPath even when callback is null.
                        FileUtil.scanPath(context, localPath);
                        if (null != callback) {
                            callback.onSuccess(localPath);
                        }
                    }
                });
            }

            @Override
            public void onFailed() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show("Download error");
                        if (null != callback) {
                            callback.onFailed();
                        }
                    }
                });
            }
        });
        // The outcome is known only later through the callback; the true returned below just means
        // the download was started.
        downloadManager.download(item);
        return true;
    }

    /**
     * 图片旋转
     */
    public void rotation(Context context, ImageView imageView, float degree) {
        // The ImageView must currently hold a BitmapDrawable, otherwise this cast throws
        // ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        Matrix matrix = new Matrix();
        // createBitmap sizes the result to the rotated bounds, so 90 degrees on a 1920x1080 bitmap
        // yields 1080x1920; each call rotates whatever is shown now, so two calls with 90 give
        // 180.
        matrix.setRotate(degree);
        imageView.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, false));
    }

    /**
     * 开启屏保
     */
    public void setScreensaver(Context context, AlbumTvItem item, final OptionCallback callback) {
        // Target file is the share album directory plus the item's file name; if it already exists
        // the callback fires at once and no download starts.
        final String path = FileUtil.getShareAlbumDir() + item.getFileName();
        if (FileUtil.isFileExisted(path)) {
            if (null != callback) {
                callback.onSuccess(path);
            }
            return;
        }
        download(context, item, new OptionCallback() {
            @Override
            public void onSuccess(String localPath) {
                if (null != callback) {
                    // Reports the path computed above, not the localPath given by the download.
                    callback.onSuccess(path);
                }
            }

            @Override
            public void onFailed() {
                if (null != callback) {
                    callback.onFailed();
                }
            }
        });

    }

    /**
     * 保存图片
     */
    private boolean savePicture(String dstPath, byte[] data) {
        FileOutputStream fos = null;
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                fos = new FileOutputStream(dstPath);
                fos.write(data);
            } else {
                Log.i(TAG, "copy:fail, " + dstPath);
                return false;
            }
            Log.i(TAG, "copy: success," + dstPath);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream on success and on failure; a failed close is
            // only printed and does not change the return value.
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return false;
    }

}
