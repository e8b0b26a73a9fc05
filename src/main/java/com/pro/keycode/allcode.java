/*
 * Returns two fixed ad unit identifier strings through static getters, with no state.
 */
package com.pro.keycode;

public class allcode {

    public static String getadmobkey(){
      return "ca-app-pub-0000000000000000/0000000000";
    }
    public static String getadmobinterstitialkey(){
        return "ca-app-pub-0000000000000000/0000000001";
    }
}
