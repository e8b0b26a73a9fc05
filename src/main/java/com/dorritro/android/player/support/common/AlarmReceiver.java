/*
 * Starts the launch activity whenever this receiver gets a broadcast; the intent's action and
 * extras are never read.
 */
package com.dorritro.android.player.support.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorritro.android.player.ui.lanuch.LanuchActivity;

public class AlarmReceiver extends BroadcastReceiver {

    public static final String TAG = "<AlarmReceiver>";
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "AlarmReceiver onReceive()");
        Intent it=new Intent(context, LanuchActivity.class);
        // A receiver's context is not an activity, so starting an activity from it requires a new
        // task.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }
}
