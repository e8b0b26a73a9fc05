/*
 * Parallel arrays of names, paths, sizes and times; length() counts names, or 0 when unset.
 */
package com.dorritro.android.player.support.bean;

public final class VideoData {
    public String[] name = null;
    public String[] path = null;
    public long[] size = null;
    public long[] time = null;

    public int length() {
        if (name == null)
            return 0;
        return name.length;
    }
}
