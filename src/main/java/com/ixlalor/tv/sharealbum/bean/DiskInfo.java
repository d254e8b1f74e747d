/*
 * Describes one storage volume: its path, its label, whether it is removable, primary, readable or
 * writable, its total and usable byte counts and a used-space percentage, all exposed through
 * getters. Two private helpers derive display values, a readable label and the percentage used.
 */
package com.ixlalor.tv.sharealbum.bean;

import android.content.Context;
import android.text.TextUtils;

import com.ixlalor.tv.sharealbum.R;
import com.ixlalor.tv.sharealbum.utils.LogUtil;

public class DiskInfo {
    private static final String TAG = "DiskInfo";

    private String mDiskPath;
    private String mDiskLabel;
    private boolean isDiskRemovable;

    public static final String DISK_TYPE_SDCARD = "sdcard";
    public static final String DISK_TYPE_USB = "usb";
    public static final String DISK_TYPE_SATA = "sata";
    public static final String DISK_TYPE_FLASH = "flash";
    public static final long SYS_RESERVE_SPACE = 0;
    public static final String STORAGE_LABEL = "MountService";

    private boolean isDiskPrimary;
    private boolean isDiskReadable;
    private boolean isDiskWritable;
    private long mTotalSpace;
    private long mUsableSpace;
    private float mDiskProgress;

    /**
     * Primary volumes always get the localized local-storage name. A label that is empty or lacks
     * the STORAGE_LABEL marker comes back unchanged. Otherwise the marker is removed, the rest is
     * trimmed and appended to the external-storage string, so "MountService 2" becomes that string
     * followed by "2".
     */
    private String getAdaptLabel(Context context, String label) {
        if (isDiskPrimary) {
            return context.getString(R.string.local_storage_name);
        }

        if (TextUtils.isEmpty(label) || !label.contains(STORAGE_LABEL)) {
            return label;
        }
        label = label.replace(STORAGE_LABEL, "").trim();

        return context.getString(R.string.external_storage) + label;
    }

    /**
     * Returns the used share as a whole percentage, because integer division happens before the
     * float conversion: usable 1 of total 3 gives (2*100)/3 = 66.0. A negative usable, a
     * non-positive total or usable above total is logged and yields -1.
     */
    private float getDiskProgress(long usableSpace, long totalSpace) {
        if (usableSpace < 0 || totalSpace <= 0 || totalSpace < usableSpace) {
            LogUtil.i(TAG, "usable: " + usableSpace + ", total:" + totalSpace);
            return -1;
        }
        return ((totalSpace - usableSpace) * 100L) / totalSpace;
    }

    public String getDiskPath() {
        return mDiskPath;
    }

    public String getDiskLabel() {
        return mDiskLabel;
    }

    public boolean isDiskRemovable() {
        return isDiskRemovable;
    }

    public boolean isDiskPrimary() {
        return isDiskPrimary;
    }

    public boolean isDiskReadable() {
        return isDiskReadable;
    }

    public boolean isDiskWritable() {
        return isDiskWritable;
    }

    public long getTotalSpace() {
        return mTotalSpace;
    }

    public long getUsableSpace() {
        return mUsableSpace;
    }

    public float getDiskProgress() {
        return mDiskProgress;
    }
}
