package com.dorritro.android.player;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
