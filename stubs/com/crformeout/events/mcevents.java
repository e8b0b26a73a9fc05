/*
 * Stand-in for the library that asks the user to rate the app in the app store, which is not
 * served. It shows no dialog.
 */
package com.crformeout.events;

import android.app.Activity;

public class mcevents {

    public void setmarkt(Activity activity) {
    }

    public void setmarktzh(Activity activity) {
    }
}
