/*
 * Stand-in for the ad library that shows full-screen and banner ads, which is not served. It
 * shows no ad.
 */
package com.crformeout.gl;

import android.app.Activity;

import com.google.android.gms.ads.InterstitialAd;

public class glmob {

    public void interfaceGlMob(InterstitialAd interstitial, Activity activity) {
    }

    public void interfaceGlMobBN(Activity activity) {
    }
}
