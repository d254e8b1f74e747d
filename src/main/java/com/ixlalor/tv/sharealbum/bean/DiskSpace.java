/*
 * Read-only holder of the account's total, used and free cloud storage, as whole ints.
 */
package com.ixlalor.tv.sharealbum.bean;

/**
 * Cloud storage of the account, in MB.
 */
public class DiskSpace {
    private int totalSpace;
    private int usedSpace;
    private int freeSpace;

    public int getTotalSpace() {
        return totalSpace;
    }

    public int getUsedSpace() {
        return usedSpace;
    }

    public int getFreeSpace() {
        return freeSpace;
    }
}
