package com.dorritro.android.player.ui.perfs;

import android.app.Activity;

public class PrefsActivity extends Activity {
}
