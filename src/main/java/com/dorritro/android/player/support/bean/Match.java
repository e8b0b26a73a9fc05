/*
 * Lightweight handle over one entry in VideoDataUtil's media list. It stores only the index, and
 * every accessor reads the current value for that index from VideoDataUtil, so results follow any
 * change to that list. reName writes back through the same index, and the string methods format
 * raw values for display through Util and TimeUtil.
 */
package com.dorritro.android.player.support.bean;

import com.dorritro.android.player.support.common.TimeUtil;
import com.dorritro.android.player.support.common.Util;
import com.dorritro.android.player.support.monitor.VideoDataUtil;

public final class Match {
    private final int mIndex;

    public Match(int index) {
        mIndex = index;
    }

    public void reName(String newName){
        VideoDataUtil.setFileName(newName, mIndex);
    }
    public int index() {
        return mIndex;
    }

    public String name() {
        return VideoDataUtil.getFileName(mIndex);
    }

    public String path() {
        return VideoDataUtil.getFilePath(mIndex);
    }

    public long size() {
        return VideoDataUtil.getFileSize(mIndex);
    }

    public long time() {
        return VideoDataUtil.getFileLastModifyTime(mIndex);
    }

    /**
     * fileName, strfileName and name all return the same VideoDataUtil value, typed differently.
     */
    public CharSequence fileName() {
        return VideoDataUtil.getFileName(mIndex);
    }

    public String strfileName() {
        return VideoDataUtil.getFileName(mIndex);
    }

    public CharSequence filetimeString() {
        return Util.MyTimeString(VideoDataUtil.getFileLastModifyTime(mIndex));
    }

    public CharSequence filesizeString() {
        return Util.sizeString(VideoDataUtil.getFileSize(mIndex)) + " ";
    }

    public CharSequence picturesizeString() {
        final int width = VideoDataUtil.getVideoWidth(mIndex);
        final int height = VideoDataUtil.getVideoHeight(mIndex);
        return Util.picturesizeString(width, height);
    }

    public CharSequence durationString() {
        // The raw duration is divided by 1000 with integer division before formatting, e.g. 125400
        // becomes 125 and the remainder is dropped.
        final long duration = VideoDataUtil.getDuration(mIndex) / 1000;
        return TimeUtil.formatDuration(duration);
    }

    public String fileformatString() {
        return VideoDataUtil.getFileformat(mIndex);
    }

    public int getVideoWidth() {
        return VideoDataUtil.getVideoWidth(mIndex);
    }

    public int getVideoHeight() {
        return VideoDataUtil.getVideoHeight(mIndex);
    }
}
