/*
 * Static entry point that wraps a key in ImageData and hands it, with the view, to the
 * application's shared ImageWorker; a null view is ignored.
 */
package com.dorritro.android.player.support.cache;

import android.widget.ImageView;

import com.dorritro.android.player.app.PlayerXApp;

public class ImageUtils {
    public static void asyLoadImage(ImageView imageView, String key) {
        if (imageView != null) {
            ImageData imageData = new ImageData(key);
            loadImage(imageView, imageData);
        }
    }

    protected static void loadImage(ImageView imageView, ImageData imageData) {
        // Depends on PlayerXApp.onCreate having set the instance and its worker, since
        // getInstance() returns null before then.
        PlayerXApp playerXApp = PlayerXApp.getInstance();
        playerXApp.mImageWorker.loadImage(imageData, imageView);
    }
}
