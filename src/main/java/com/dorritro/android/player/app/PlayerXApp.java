/*
 * Application subclass that, when the process starts, records itself in a static field and sets up
 * logging from the build flag. It also installs the crash handler, loads native libraries and
 * initializes preferences. Finally it builds the shared image loader with its cache, which other
 * code reaches through getInstance().
 */
package com.dorritro.android.player.app;

import android.app.Application;

import com.dorritro.android.player.BuildConfig;
import com.dorritro.android.player.support.cache.ImageCache;
import com.dorritro.android.player.support.cache.ImageFetcher;
import com.dorritro.android.player.support.cache.ImageWorker;
import com.dorritro.android.player.support.common.CrashHandler;
import com.dorritro.android.player.support.common.LoadLibs;
import com.dorritro.android.player.support.common.Log;
import com.dorritro.android.player.ui.perfs.Perfs;

public class PlayerXApp extends Application {

    private static final String TAG = "<Application>";

    private static PlayerXApp mInstance = null;

    public ImageWorker mImageWorker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the rest of onCreate, so getInstance() is non-null from here on; before
        // onCreate runs it returns null.
        mInstance = this;

        Log.setDebugVersion(BuildConfig.DEBUG);

        Log.i(TAG, "Start PlayerX...");

        // 抓取系统异常
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());

        boolean load = LoadLibs.load();
        // A failed library load is only logged, and startup continues regardless.
        if (!load) {
            Log.i(TAG, "load libs fail...");
        }

        // 初始化配置
        Perfs.init(getApplicationContext());
        mImageWorker = new ImageFetcher(getApplicationContext());
        // ImageUtils reads mImageWorker through getInstance(), so the worker and its cache are set
        // up here, during onCreate.
        mImageWorker.setImageCache(new ImageCache(getApplicationContext()));

    }

    @Override
    public void onTerminate() {
        Log.i(TAG, "Close PlayerX.....");
        super.onTerminate();
        // Ends the whole process once the framework callback has returned.
        System.exit(0);
    }

    public static PlayerXApp getInstance() {
        return mInstance;
    }
}
