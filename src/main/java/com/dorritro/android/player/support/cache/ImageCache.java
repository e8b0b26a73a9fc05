package com.dorritro.android.player.support.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.dorritro.android.player.support.common.Log;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The memory cache of thumbnails, and the helpers that name and place their disk cache.
 */
public class ImageCache {
    private static final String TAG = "<ImageCache>";

    /**
     * One eighth of the heap, in KB.
     */
    private static final int MEMORY_CACHE_SIZE_KB = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);

    private LruCache<String, Bitmap> mMemoryCache;

    public ImageCache(Context context) {
        mMemoryCache = new LruCache<String, Bitmap>(MEMORY_CACHE_SIZE_KB) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public void addBitmapToMemoryCache(String data, Bitmap bitmap) {
        if (data != null && bitmap != null) {
            mMemoryCache.put(data, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String data) {
        return data == null ? null : mMemoryCache.get(data);
    }

    /**
     * The external cache folder when there is one, else the internal one.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return new File(cacheDir, uniqueName);
    }

    public static long getUsableSpace(File path) {
        long space = path.getUsableSpace();
        Log.i(TAG, "UsableSpace:" + space + " " + path.getAbsolutePath());
        return space;
    }

    /**
     * The MD5 of the key as hex, usable as a file name; null without a key.
     */
    public static String hashKeyForDisk(String key) {
        if (key == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest(key.getBytes())) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(key.hashCode());
        }
    }
}
