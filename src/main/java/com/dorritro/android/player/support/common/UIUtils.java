package com.dorritro.android.player.support.common;

import android.content.Context;

public class UIUtils {

    /**
     * Width in dp that one icon-grid column needs.
     */
    private static final int GRID_COLUMN_WIDTH_DP = 160;

    /**
     * Columns of the icon grid for a screen of the given pixel size. The list layout uses one
     * column fewer, so the result is never below 2.
     */
    public static int estimateVideoGridNumColumns(Context context, int screenWidth, int screenHeight) {
        int cols = DeviceUtil.px2dip(context, screenWidth) / GRID_COLUMN_WIDTH_DP;
        return Math.max(2, cols);
    }
}
