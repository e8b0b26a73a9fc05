/*
 * Stand-in for the ad network's full-screen ad, which is not served. The app only holds it.
 */
package com.google.android.gms.ads;

public final class InterstitialAd {
}
