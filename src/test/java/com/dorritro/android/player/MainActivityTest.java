/*
 * Builds MainActivity through Robolectric's create-start-resume setup and checks that its layout
 * inflated the title, the menu button as an ImageButton and the video grid as a GridView.
 */
package com.dorritro.android.player;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ImageButton;

import com.dorritro.android.player.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void mainScreenInflatesItsLayout() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.title_text));
        assertTrue(activity.findViewById(R.id.btn_menu) instanceof ImageButton);
        assertTrue(activity.findViewById(R.id.video_gridview) instanceof GridView);
    }
}
