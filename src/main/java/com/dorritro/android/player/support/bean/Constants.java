/*
 * Keeps app-wide settings as static fields. Fixed color and size constants sit beside mutable
 * fields for the current playback request (URL, title, format, file index, start time), thumbnail
 * size, brightness and the current activity. All of these are shared by the entire process.
 */
package com.dorritro.android.player.support.bean;

import android.app.Activity;

public class Constants {

    /**
     * RGB components plus enabled and disabled levels for the edit console; the two text colors
     * are ARGB and differ only in their top alpha byte (0xFF versus 0x5F).
     */
    public interface Color {
        static final int COLOR_R = 62;
        static final int COLOR_G = 175;
        static final int COLOR_B = 220;

        static final int COLOR_IAMGE_EDIT_CONSOL_ENABLE = 255;
        static final int COLOR_IAMGE_EDIT_CONSOL_DISABLE = 95;
        static final int COLOR_TEXT_EDIT_CONSOL_ENABLE = 0xFF505050;
        static final int COLOR_TEXT_EDIT_CONSOL_DISABLE = 0x5F505050;
    }

    public static final int MIN_VIDEO_SIZE = 100;
    /**
     * debug enable
     */
    public final static boolean DEBUG_ENABLE = false;

    /**
     * Thumbnail size
     */
    public static int defaultThumbHeight = 100;
    public static int defaultThumbWidth = 100;

    /**
     * Activity exit time
     */
    public static long mediaDisplayActivityExitTime = 0;

    /**
     * PlayUrl
     */
    public static String playUrl = "";
    public static String playTitle = "";
    public static String playFormat = "";
    public static int playFileType = 0;
    public static int currentPlayFileIndex = 0;
    public static int playStartTime = 0;
    public static int playEndAction = 1;

    public static int currentFloatWindowsNum = 1; // 判断是否有小窗口出来

    /**
     * PlayUrl 判断是否是第三方启动
     */
    public static boolean isLanuchFramThreedParty = false;

    /**
     * 广告变量 当前必须显示为true 不是 显示此广告为false;
     */
    public static final boolean ADS_MUST_DISPLAY = true;

    /**
     * 亮度配置;
     */
    public static int brightnessSize = -1;

    /**
     * Static reference that keeps the assigned Activity reachable until it is replaced or set back
     * to null.
     */
    public static Activity currentActivity = null;
}
