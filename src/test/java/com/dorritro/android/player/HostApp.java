package com.dorritro.android.player;

import com.dorritro.android.player.app.PlayerXApp;

/**
 * The app as the host runs it. Robolectric calls onTerminate when it tears a test down, which a
 * device never does; PlayerXApp's would end the JVM there, so the host skips it.
 */
public class HostApp extends PlayerXApp {

    @Override
    public void onTerminate() {
    }
}
