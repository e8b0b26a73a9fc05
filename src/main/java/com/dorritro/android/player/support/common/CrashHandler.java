/*
 * Set up in two steps: init must run before any crash, since it stores the context whose package
 * name the crash log uses and swaps this shared instance in as the default handler. Each uncaught
 * exception is then written to the error log and passed on to the handler that init found.
 */
package com.dorritro.android.player.support.common;

import android.content.Context;

/**
 * Becomes the process's uncaught-exception handler: logs the crash, then hands it on to the
 * handler it replaced.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "<CrashHandler>";

    private static final CrashHandler mInstance = new CrashHandler();

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return mInstance;
    }

    public void init(Context context) {
        mContext = context;
        // The check keeps a second init from saving this handler as its own predecessor, which
        // would make the hand-on call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "Crash in " + thread.getName() + " (" + mContext.getPackageName() + "): "
                + android.util.Log.getStackTraceString(ex));
        // With no earlier handler, the crash stops at the log line.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
