/*
 * Serializable record of one media file's metadata. Identity and file fields are private behind
 * getters and setters, while the video, audio and thumbnail fields are also public. The copy
 * constructor duplicates another instance field by field, and a null argument leaves every field
 * at its default.
 */
package com.dorritro.android.player.support.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

public final class VideoInfos implements Serializable {

    /**
     * Changing this id makes instances serialized with the current value fail to deserialize.
     */
    private static final long serialVersionUID = 4911137970108671908L;
    private int id;

    private String path;

    private String name;

    private long duration;

    private long lastPosition;

    private long size;

    private long lastModifyTime;

    private String mediamime; // video mime
    // video
    public String videoCodec;
    public int videoWidth;
    public int videoHeight;
    public int videoBitrate;
    public int videoFramerate;

    public int audioTacks;
    // audio
    public String audioCodec;
    public int audioChannles;
    public int audioSampleRate;

    public Bitmap thumb;

    /**
     * Leaves every field at its default: null strings and bitmap, zero numbers.
     */
    public VideoInfos() {

    }

    /**
     * Shallow copy: the strings and the thumbnail Bitmap are shared with the source by reference,
     * so recycling the bitmap through one instance affects the other.
     */
    public VideoInfos(VideoInfos media) {
        if (media == null) {
            return;
        }
        id = media.getId();

        path = media.getPath();

        name = media.getName();

        lastModifyTime = media.getLastModifyTime();

        lastPosition = media.getLastPosition();

        duration = media.getDuration();

        size = media.getSize();

        mediamime = media.getMediamime();

        videoCodec = media.getVideoCodec();
        videoWidth = media.getVideoWidth();
        videoHeight = media.getVideoHeight();
        videoBitrate = media.getVideoBitrate();
        videoFramerate = media.getVideoFramerate();

        // audioTacks has no getter, so it is read straight from the source's field.
        audioTacks = media.audioTacks;
        audioChannles = media.getAudioChannles();
        audioSampleRate = media.getAudioSampleRate();
        audioCodec = media.getAudioCodec();

        thumb = media.getBitmap();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(long lastPosition) {
        this.lastPosition = lastPosition;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public String getMediamime() {
        return mediamime;
    }

    public void setMediamime(String mime) {
        mediamime = mime;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    public void setVideoCodec(String codec) {
        videoCodec = codec;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int width) {
        videoWidth = width;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int height) {
        videoHeight = height;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public void setVideoBitrate(int bitrate) {
        videoBitrate = bitrate;
    }

    public int getVideoFramerate() {
        return videoFramerate;
    }

    public void setVideoFramerate(int framerate) {
        videoFramerate = framerate;
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public void setAudioCodec(String codec) {
        audioCodec = codec;
    }

    public void setAudioChannles(int audioChannles) {
        this.audioChannles = audioChannles;
    }

    public int getAudioChannles() {
        return audioChannles;
    }

    public void setAudioSampleRate(int audioSampleRate) {
        this.audioSampleRate = audioSampleRate;
    }

    public int getAudioSampleRate() {
        return audioSampleRate;
    }

    /**
     * setBitmap and getBitmap work on the public thumb field, so writing thumb directly has the
     * same effect.
     */
    public void setBitmap(Bitmap bitmap) {
        thumb = bitmap;
    }

    public Bitmap getBitmap() {
        return thumb;
    }
}
