package com.dorritro.android.player.ui.perfs;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.dorritro.android.player.R;
import com.dorritro.android.player.support.common.Log;

public class PrefsActivity extends PreferenceActivity {
	private static final String TAG = "<PrefsActivity>";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate()");
		addPreferencesFromResource(R.xml.preferences);
		// MainActivity applies the settings only on RESULT_OK, however the screen is left.
		setResult(RESULT_OK);
	}
}
