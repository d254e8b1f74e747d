/*
 * Extends FileInfo with an audio item's numeric id, album id and artist.
 */
package com.ixlalor.tv.sharealbum.bean;

public class AudioInfo extends FileInfo {

    public int id;
    public int albumId;
    public String artist;
}
