/*
 * Wraps the key given to the image loader; toString returns it unchanged.
 */
package com.dorritro.android.player.support.cache;

public class ImageData {

    public String mKey;

    public ImageData(String key) {
        mKey = key;
    }

    @Override
    public String toString() {
        return mKey;
    }
}
