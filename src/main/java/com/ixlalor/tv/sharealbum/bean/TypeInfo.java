/*
 * Holds one category entry for display: a name, a resource id, an int type, an optional path and a
 * disabled flag, all readable and changeable through getters and setters.
 */
package com.ixlalor.tv.sharealbum.bean;

import android.os.Environment;

public class TypeInfo {
    private String mName;
    private String mPath;
    private int mResId;
    private int mType;
    private boolean isDisable;

    /**
     * Leaves every field null, zero or false; set them afterwards through the setters.
     */
    public TypeInfo() {

    }

    public TypeInfo(String name, int resid, int type) {
        mName = name;
        mResId = resid;
        mType = type;
        // type 2 is backed by the device's external storage root
        if (type == 2) {
            mPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
    }

    /**
     * Same as the three-argument form plus the disabled flag; for any type other than 2 the path
     * stays null until setPath is called.
     */
    public TypeInfo(String name, int resid, int type, boolean disable) {
        mName = name;
        mResId = resid;
        mType = type;
        if (type == 2) {
            mPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        isDisable = disable;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getResId() {
        return mResId;
    }

    public void setResId(int resId) {
        this.mResId = resId;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public boolean isDisable() {
        return isDisable;
    }

    public void setDisable(boolean disable) {
        this.isDisable = disable;
    }
}
