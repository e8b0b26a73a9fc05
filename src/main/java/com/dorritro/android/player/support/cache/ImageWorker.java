package com.dorritro.android.player.support.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.dorritro.android.player.support.common.ThreadPoolUtil;

/**
 * Loads a bitmap into an ImageView: from the memory cache at once, else off the UI thread from
 * the disk cache or, failing that, from the subclass's processBitmap.
 */
public abstract class ImageWorker {
    private static final String TAG = "<ImageWorker>";

    private ImageCache mImageCache;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    protected ImageWorker(Context context) {
    }

    public void setImageCache(ImageCache imageCache) {
        mImageCache = imageCache;
    }

    public void loadImage(final Object data, final ImageView imageView) {
        final String key = String.valueOf(data);
        Bitmap bitmap = mImageCache != null ? mImageCache.getBitmapFromMemCache(key) : null;
        // The tag marks which data the view waits for, so a recycled view ignores older results.
        imageView.setTag(key);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        imageView.setImageDrawable(null);
        ThreadPoolUtil.MAIN_THREAD_POOL.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap result = getBitmapFromDiskCache(key);
                if (result == null) {
                    result = processBitmap(data);
                }
                if (result == null) {
                    return;
                }
                if (mImageCache != null) {
                    mImageCache.addBitmapToMemoryCache(key, result);
                }
                final Bitmap loaded = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (key.equals(imageView.getTag())) {
                            imageView.setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
    }

    protected abstract Bitmap getBitmapFromDiskCache(String data);

    protected abstract Bitmap processBitmap(Object data);
}
