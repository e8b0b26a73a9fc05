/*
 * One static switch, true until setDebugVersion(false), gates v, d and i, while w and e always
 * write.
 */
package com.dorritro.android.player.support.common;

/**
 * The app's own log: android.util.Log, with the verbose, debug and info lines kept for debug
 * builds only.
 */
public class Log {

    private static boolean mDebugVersion = true;

    public static void setDebugVersion(boolean debug) {
        mDebugVersion = debug;
    }

    public static void v(String tag, String msg) {
        if (mDebugVersion) {
            // String.valueOf turns a null message into the text "null", so the platform call never
            // receives null.
            android.util.Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (mDebugVersion) {
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (mDebugVersion) {
            android.util.Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
