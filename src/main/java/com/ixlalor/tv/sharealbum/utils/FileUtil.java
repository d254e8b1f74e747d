/*
 * Static helpers for file checks, path strings, MediaStore and scanner calls, time and size
 * formatting, and View animations. The path helpers only work on strings and `File` metadata. The
 * MediaStore helpers go through a `ContentResolver`. The animation helpers build an `AnimatorSet`
 * of `ObjectAnimator`s that move scaleX, scaleY and translationZ from their current values to the
 * given targets.
 */
package com.ixlalor.tv.sharealbum.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.ixlalor.tv.sharealbum.app.ShareAlbumApplication;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Locale;

public class FileUtil {

    /**
     * Returns the length in bytes, or -1 when the path is empty or nothing exists there. A
     * directory returns whatever File.length reports for it.
     */
    public static long getFileSize(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                return file.length();
            }
        }
        return -1;
    }


    /**
     * True only for an existing regular file. An empty path or a directory gives false.
     */
    public static boolean isFileExisted(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDirExisted(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists() && file.isDirectory()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hashes the string's GBK bytes with MD5 and returns 32 lowercase hex characters. It returns
     * null if hashing or encoding throws, for example on a null input.
     */
    public static String getMd5(String str) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] dest = md5.digest(str.getBytes("GBK"));
            StringBuilder builder = new StringBuilder(dest.length << 1);
            for (int i = 0; i < dest.length; i++) {
                // The & 0xF removes the sign bits that >> copies into a negative byte, so v is
                // always 0 to 15.
                int v = dest[i] >> 4 & 0xF;
                // For v of 10 or more it adds 'a'-'0'-10, turning digits into letters. For
                // example, v = 11 gives '0'+11+39 = 'b', and v = 7 gives '7'.
                builder.append((char) ('0' + (v / 10 > 0 ? v + ('a' - '0' - 10) : v)));
                v = dest[i] & 0xF;
                builder.append((char) ('0' + (v / 10 > 0 ? v + ('a' - '0' - 10) : v)));
            }
            return builder.toString();
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * ofFloat with one value animates translationZ from the view's current value to the target. A
     * null view does nothing.
     */
    public static void shadowView(View view, float translationZ, long duration) {
        if (view != null) {
            ObjectAnimator translationZAnimator = ObjectAnimator.ofFloat(view, "translationZ", translationZ);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(duration);
            animatorSet.play(translationZAnimator);
            animatorSet.start();
        }
    }

    /**
     * Scales X and Y together to the same factor from their current values.
     */
    public static void scaleView(View view, float scaleSize, long duration) {
        if (view != null) {
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", scaleSize);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", scaleSize);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(duration);
            animatorSet.play(scaleXAnimator).with(scaleYAnimator);
            animatorSet.start();
        }
    }


    /**
     * Same as the overload above, but adds the listener before start so it also receives the start
     * event.
     */
    public static void scaleView(View view, float scaleSize, long duration, Animator.AnimatorListener animatorListener) {
        if (view != null) {
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", scaleSize);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", scaleSize);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(duration);
            animatorSet.addListener(animatorListener);
            animatorSet.play(scaleXAnimator).with(scaleYAnimator);
            animatorSet.start();
        }
    }


    /**
     * Scales only. scaleViewXYZ also lifts the selected view in Z and drops the other to zero.
     */
    public static void scaleViewXY(View selectedView, View unSelectedView, float currentScaleSize, float unSelectedScaleSize, long duration) {
        scaleViewImpl(false, selectedView, unSelectedView, currentScaleSize, unSelectedScaleSize, duration);
    }

    public static void scaleViewXYZ(View selectedView, View unSelectedView, float currentScaleSize, float unSelectedScaleSize, long duration) {
        scaleViewImpl(true, selectedView, unSelectedView, currentScaleSize, unSelectedScaleSize, duration);
    }

    /**
     * Moves focus visually from unSelectedView to selectedView in one linear AnimatorSet, so both
     * views change in step. A null selectedView skips everything. A null unSelectedView animates
     * only the selected one.
     */
    public static void scaleViewImpl(boolean isScaleZ, View selectedView, View unSelectedView, float currentScaleSize, float unSelectedScaleSize, long duration) {
        if (selectedView != null) {
            AnimatorSet animatorSet = new AnimatorSet();
            ArrayList<Animator> animators = new ArrayList<>();
            if (unSelectedView != null) {
                ObjectAnimator unSelectedScaleXAnimator = ObjectAnimator.ofFloat(unSelectedView, "scaleX", unSelectedScaleSize);
                ObjectAnimator unSelectedScaleYAnimator = ObjectAnimator.ofFloat(unSelectedView, "scaleY", unSelectedScaleSize);
                animators.add(unSelectedScaleXAnimator);
                animators.add(unSelectedScaleYAnimator);
                if (isScaleZ) {
                    ObjectAnimator unSelectedTranslationZAnimator = ObjectAnimator.ofFloat(unSelectedView, "translationZ", 0f);
                    animators.add(unSelectedTranslationZAnimator);
                }
            }
            ObjectAnimator selectedScaleXAnimator = ObjectAnimator.ofFloat(selectedView, "scaleX", currentScaleSize);
            ObjectAnimator selectedScaleYAnimator = ObjectAnimator.ofFloat(selectedView, "scaleY", currentScaleSize);
            animators.add(selectedScaleXAnimator);
            animators.add(selectedScaleYAnimator);
            if (isScaleZ) {
                // The selected view rises to a translationZ of 20 and the unselected one returns
                // to 0, so only one view at a time sits raised.
                ObjectAnimator selectedTranslationZAnimator = ObjectAnimator.ofFloat(selectedView, "translationZ", 20f);
                animators.add(selectedTranslationZAnimator);
            }
            animatorSet.setInterpolator(new LinearInterpolator());
            animatorSet.playTogether(animators);
            animatorSet.setDuration(duration);
            animatorSet.start();
        }
    }

    /**
     * Same as the overload above, with the listener attached before start.
     */
    public static void scaleViewImpl(boolean isScaleZ, View selectedView, View unSelectedView, float currentScaleSize, float unSelectedScaleSize, long duration, Animator.AnimatorListener animatorListener) {
        if (selectedView != null) {
            AnimatorSet animatorSet = new AnimatorSet();
            ArrayList<Animator> animators = new ArrayList<>();
            if (unSelectedView != null) {
                ObjectAnimator unSelectedScaleXAnimator = ObjectAnimator.ofFloat(unSelectedView, "scaleX", unSelectedScaleSize);
                ObjectAnimator unSelectedScaleYAnimator = ObjectAnimator.ofFloat(unSelectedView, "scaleY", unSelectedScaleSize);
                animators.add(unSelectedScaleXAnimator);
                animators.add(unSelectedScaleYAnimator);
                if (isScaleZ) {
                    ObjectAnimator unSelectedTranslationZAnimator = ObjectAnimator.ofFloat(unSelectedView, "translationZ", 0f);
                    animators.add(unSelectedTranslationZAnimator);
                }
            }
            ObjectAnimator selectedScaleXAnimator = ObjectAnimator.ofFloat(selectedView, "scaleX", currentScaleSize);
            ObjectAnimator selectedScaleYAnimator = ObjectAnimator.ofFloat(selectedView, "scaleY", currentScaleSize);
            animators.add(selectedScaleXAnimator);
            animators.add(selectedScaleYAnimator);
            if (isScaleZ) {
                ObjectAnimator selectedTranslationZAnimator = ObjectAnimator.ofFloat(selectedView, "translationZ", 20f);
                animators.add(selectedTranslationZAnimator);
            }
            animatorSet.setInterpolator(new LinearInterpolator());
            animatorSet.playTogether(animators);
            animatorSet.setDuration(duration);
            animatorSet.addListener(animatorListener);
            animatorSet.start();
        }
    }


    /**
     * A directory named ".Ota" is always hidden. Otherwise flag 2 shows every file, and any other
     * value hides files that File.isHidden reports, e.g. names starting with a dot.
     */
    public static boolean shouldShowFile(int mShowHiddenFlag, File file) {
        boolean shouldShow = true;
        if (file.isDirectory() && file.getName().equals(".Ota"))
            return false;
        if (mShowHiddenFlag == 2) {
            shouldShow = true;
        } else {
            shouldShow = !file.isHidden();
        }
        return shouldShow;
    }

    public static String convertStorage(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }

    /**
     * Converts milliseconds to a clock string using integer division. For example, 61000 gives
     * "01:01" and 3725000 gives "01:02:05".
     */
    public static String formatTime(long time) {
        long totalSeconds = time / 1000;
        // Anything under 2000 ms, including negatives, shows "--:--" rather than "00:01".
        if (totalSeconds <= 1) {
            return "--:--";
        } else if (totalSeconds < 60) {
            return String.format(Locale.getDefault(), "00:%02d",
                    totalSeconds % 60);
        } else if (totalSeconds < 3600) {
            return String.format(Locale.getDefault(), "%02d:%02d",
                    totalSeconds / 60,
                    totalSeconds % 60);
        } else {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d",
                    totalSeconds / 3600,
                    totalSeconds % 3600 / 60,
                    totalSeconds % 60);
        }
    }

    /**
     * Exact string match against the absolute path of the external storage root. A trailing slash
     * or a different alias makes it false, and a null path throws.
     */
    public static boolean isLocalStorage(String path) {
        final File internal = Environment.getExternalStorageDirectory();
        if (path.equals(internal.getAbsolutePath()))
            return true;
        else
            return false;
    }

    /**
     * Adds a separator only when dir lacks a trailing one, so "/a/" and "/a" both give "/a/b".
     */
    public static String makePath(String dir, String file) {
        if (dir.endsWith(File.separator))
            return dir + file;
        return dir + File.separator + file;
    }

    /**
     * Walks up from path through File.getParent and compares each ancestor with dir, ignoring
     * case. For example, dir "/storage/emulated/0" matches path "/storage/emulated/0/DCIM/x.jpg"
     * on the second step up. The loop ends when getParent returns null above the root.
     */
    public static boolean containsPath(String dir, String path) {
        while (path != null) {
            if (path.equalsIgnoreCase(dir))
                return true;

            // The walk stops early when path is exactly one of these two strings.
            if (path.equals("/mnt/") || path.equals("/storage/"))
                break;

            File f = new File(path);
            path = f.getParent();
        }
        return false;
    }

    /**
     * Returns everything before the last '/'. "/a/b/c.jpg" gives "/a/b", while "/c.jpg", a name
     * with no slash, and null all give "".
     */
    public static String getPathFromFilepath(String filepath) {
        if (filepath == null)
            return "";
        int pos = filepath.lastIndexOf('/');
        if (pos != -1) {
            return filepath.substring(0, pos);
        }
        return "";
    }

    /**
     * Removes every MediaStore Files row on the external volume whose _data column equals the path
     * exactly, through the application context. Files on disk are not touched here.
     */
    public static void deleteFileFromMediaStore(String path) {
        ShareAlbumApplication shareAlbumApplication = ShareAlbumApplication.getApplication();
        ContentResolver resolver = shareAlbumApplication.getApplicationContext().getContentResolver();
        resolver.delete(MediaStore.Files.getContentUri("external"), "_data = ?", new String[]{path});
    }

    /**
     * Starts an asynchronous scan with no MIME type and no callback, so the caller is not told
     * when it finishes.
     */
    public static void scanPath(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * Queries the media scanner URI for its volume column. The result is true only when exactly
     * one row comes back and its volume is "external". A null cursor, no row or another volume all
     * give false.
     */
    public static boolean isMediaScannerScanning(Context context) {
        boolean result = false;
        Uri scannerUri = MediaStore.getMediaScannerUri();
        Cursor cursor = context.getContentResolver().query(scannerUri,
                new String[]{"volume"},
                null, null, null);
        if (cursor != null) {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                result = "external".equals(cursor.getString(0));
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Builds the album folder path under the external storage root, with a trailing slash. mkdir
     * creates only that last level, and the path is returned whether or not the call succeeded.
     */
    public static String getShareAlbumDir() {
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TV Shared Album/";
        if (!isDirExisted(dir)) {
            File file = new File(dir);
            file.mkdir();
        }
        return dir;
    }


    /**
     * When extensionAware is false, sort values 1 and 2 become 5, and every other value passes
     * through. For example, (2, false) gives 5, (2, true) gives 2 and (3, false) gives 3.
     */
    public static  int getSortFlag(int sort, boolean extensionAware) {
        int flags;
        if (!extensionAware && (sort == 2 || sort == 1)) {
            flags = 5;
        }else {
            flags = sort;
        }
        return flags;
    }
}
