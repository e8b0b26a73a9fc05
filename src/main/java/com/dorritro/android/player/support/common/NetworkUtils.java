/*
 * Reports whether the device currently has a connected mobile or Wi-Fi network.
 */
package com.dorritro.android.player.support.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager mgr = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = mgr.getActiveNetworkInfo();
        if (activeInfo == null) {
            return false;
        }

        NetworkInfo mobileInfo = mgr
            .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = mgr
            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // An active network of any other type, such as Ethernet, still yields false; the
        // active-info check only returns early when nothing is active.
        if (mobileInfo != null && mobileInfo.isConnected()) {
            return true;
        }

        if (wifiInfo != null && wifiInfo.isConnected()) {
            return true;
        }

        return false;
    }
}
