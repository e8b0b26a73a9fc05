package com.dorritro.android.player.ui.console;

import android.app.Activity;

public class MediaDisplayActivity extends Activity {
}
