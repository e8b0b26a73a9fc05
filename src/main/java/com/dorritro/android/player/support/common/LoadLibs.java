/*
 * Loads the two native libraries the player needs, ffmpeg and a media player engine, with
 * System.loadLibrary. It records the success of each in a public static flag. load() is the entry
 * point: it skips any library whose flag is already set and returns false if either is still
 * missing.
 */
package com.dorritro.android.player.support.common;

import android.os.Build;

public class LoadLibs {

    private static final String TAG = "<LoadLibs>";
    public static final String LIBS_MEDIAPLAYER_50 = "mediaplayer_engine_v3.0_lollipop";
    public static final String LIBS_MEDIAPLAYER_44 = "mediaplayer_engine_v3.0_kitkat";
    public static final String LIBS_MEDIAPLAYER = "mediaplayer_engine_v3.0";
    public static final String LIBS_FFMPEG = "ffmpeg_v7_neon_v1.0";

    public static boolean mHaveLoadFfmpegLibs = false;
    public static boolean mHaveLoadMediaPlayerEnLibs = false;
    
    public LoadLibs() {
        mHaveLoadFfmpegLibs = false;
        mHaveLoadMediaPlayerEnLibs = false;
    }

    /**
     * Synchronized on the class so concurrent callers cannot load at the same time; a library that
     * failed keeps its flag false and is tried again on the next call.
     */
    public synchronized static boolean load() {
        boolean ret = true;
        
        if (!mHaveLoadFfmpegLibs) {
            LoadLibs.tryLoadFfmpeg();
        } else {
            Log.i(TAG, LoadLibs.LIBS_FFMPEG + " have been loaded.");
        }
        if (!mHaveLoadMediaPlayerEnLibs) {
            LoadLibs.tryLoadMediaPlayerEngine();
        } else {
            Log.i(TAG, LoadLibs.LIBS_MEDIAPLAYER + " have been loaded.");
        }
        
        if (!mHaveLoadFfmpegLibs || !mHaveLoadMediaPlayerEnLibs) {
            Log.e(TAG, "Load libs fail!");
        	ret = false;
        }
        Log.i(TAG, "Load all libs succeful!");
        
        return ret;
    }
    private static void  tryLoadMediaPlayerEngine() {
        String lib = LIBS_MEDIAPLAYER;
        try {
            // API 21 and later load the lollipop build, API 19 and 20 the kitkat build, and
            // anything older the generic engine name.
            if (Build.VERSION.SDK_INT >= 21) {
                lib = LIBS_MEDIAPLAYER_50;
            } else if (Build.VERSION.SDK_INT >= 19){
                lib = LIBS_MEDIAPLAYER_44;
            } 
            System.loadLibrary(lib);
            Log.i(TAG, "Sueccefull Load: " + lib);
            mHaveLoadMediaPlayerEnLibs = true;
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, e.getMessage());
            mHaveLoadMediaPlayerEnLibs = false;
        }
    }
    private static void  tryLoadFfmpeg() {
        try {
            System.loadLibrary(LIBS_FFMPEG);
            Log.i(TAG, "Sueccefull Load: " + LIBS_FFMPEG);
            mHaveLoadFfmpegLibs = true;
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, e.getMessage());
            mHaveLoadFfmpegLibs = false;
        }
    }
}
