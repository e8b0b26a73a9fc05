/*
 * Opens the settings screen from MainActivity's menu under Robolectric, picks list values by
 * tapping a preference row and then the matching entry in its dialog, hands the screen's result
 * back to MainActivity, and checks the video grid and float windows. Each test shares the start-up
 * in startApp and the cleanup in closeWindows. openSettings must run before goBack, because it
 * records the request that goBack answers. Float window state is static: it is reset before each
 * test, and every window is closed after it.
 */
package com.dorritro.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.dorritro.android.player.support.bean.Constants;
import com.dorritro.android.player.ui.console.FloatDisplayView;
import com.dorritro.android.player.ui.console.FloatDisplayViewIndex;
import com.dorritro.android.player.ui.lanuch.LanuchActivity;
import com.dorritro.android.player.ui.main.MainActivity;
import com.dorritro.android.player.ui.perfs.Perfs;
import com.dorritro.android.player.ui.perfs.PrefsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.concurrent.TimeUnit;

/** The settings screen as MainActivity's menu opens it, and what MainActivity does with it. */
@RunWith(RobolectricTestRunner.class)
public class PrefsActivityTest {

    /**
     * JUnit creates this folder before each test and deletes it afterwards, so each test gets
     * fresh sample copies as its external storage.
     */
    @Rule
    public TemporaryFolder mStorage = new TemporaryFolder();
    private Application mApp;
    private MainActivity mMain;
    private GridView mGrid;
    /**
     * Set by openSettings; goBack uses its intent to send the settings result back to
     * MainActivity.
     */
    private IntentForResult mRequest;

    /** The device holds the sample videos; the app starts from the launcher and lists them. */
    @Before
    public void startApp() throws Exception {
        StartApp.setUpDevice(LibraryTest.copySamples(mStorage.getRoot()));
        // What a new process starts with: no float windows of an earlier test.
        new FloatDisplayViewIndex();

        mApp = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(LanuchActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // MainActivity is built from the intent the launcher screen started, the same way the
        // device would start it.
        mMain = (MainActivity) Robolectric.buildActivity(MainActivity.class,
                shadowOf(mApp).getNextStartedActivity()).setup().get();
        mGrid = mMain.findViewById(R.id.video_gridview);
        // The grid fills after setup, so the test waits until both samples are shown before it
        // checks that there are exactly two.
        MediaDisplayActivityTest.waitFor(() -> mGrid.getChildCount() >= 2);
        assertEquals(2, mGrid.getChildCount());
    }

    @Test
    public void listLayoutChosenInSettingsShowsOnReturn() {
        PrefsActivity prefs = openSettings();
        choose(prefs, Perfs.PREF_DEFAULT_VIDEOLIST_LAYOUT, "1");
        goBack(prefs);

        // After value 1 is chosen and the screen is left, every row of the grid is a
        // RelativeLayout.
        assertTrue(mGrid.getChildAt(0) instanceof RelativeLayout);
        assertTrue(mGrid.getChildAt(1) instanceof RelativeLayout);
    }

    @Test
    public void floatPlayModeChosenInSettingsOpensAFloatWindowOnTap() {
        PrefsActivity prefs = openSettings();
        choose(prefs, Perfs.PREF_DEFAULT_PLAY_MODE, "1");
        goBack(prefs);
        // Drops the activities started so far, so the assertNull below sees only what the tap
        // starts.
        shadowOf(mApp).clearNextStartedActivities();

        tap(0);
        assertNull(shadowOf(mApp).getNextStartedActivity());
        assertEquals(1, floatWindows());
    }

    @Test
    public void chosenEndActionAndWindowCountArePassedOn() {
        PrefsActivity prefs = openSettings();
        choose(prefs, Perfs.PREF_DEFAULT_PLAY_MODE, "1");
        choose(prefs, Perfs.PREF_DEFAULT_END_ACTION, "2");
        choose(prefs, Perfs.PREF_DEFAULT_FLOAT_NUM, "2");
        goBack(prefs);

        // Three taps, the last on the first video again, with the window count set to 2.
        tap(0);
        tap(1);
        tap(0);
        assertEquals(FloatDisplayView.PLAYEND_REPLAY, Constants.playEndAction);
        assertEquals(2, floatWindows());
    }

    @After
    public void closeWindows() {
        // Closes every window this test opened, so later tests start with none.
        FloatWindowsTest.closeAll();
    }

    /** The menu button, then Settings; the started screen is launched as the host does. */
    private PrefsActivity openSettings() {
        mMain.findViewById(R.id.btn_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_setting));
        mRequest = shadowOf(mMain).getNextStartedActivityForResult();
        return Robolectric.buildActivity(PrefsActivity.class, mRequest.intent).setup().get();
    }

    /** A tap on the setting's row, then on the entry in the dialog it opens. */
    private void choose(PrefsActivity prefs, String key, String value) {
        ListPreference pref = (ListPreference) prefs.findPreference(key);
        ListView list = prefs.getListView();
        int row = 0;
        // Rows are compared by identity with the preference object, so the loop stops on that
        // setting's own row.
        while (list.getItemAtPosition(row) != pref) {
            row++;
        }
        // This click makes the ListPreference open its choice dialog; the idle after it lets the
        // dialog show.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        idle();
        // findIndexOfValue turns the stored value into the index of its entry in the dialog's
        // list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(pref.findIndexOfValue(value));
        idle();
        // Confirms that the choice was saved where Perfs reads settings.
        assertEquals(value, Perfs.getPersfsStringValure(key, null));
    }

    /** BACK finishes the screen; its result goes to MainActivity as the host delivers it. */
    private void goBack(Activity prefs) {
        prefs.onBackPressed();
        assertTrue(prefs.isFinishing());
        // Results are not passed between activities here, so the result code and intent are
        // delivered to MainActivity under the original request, as the system would.
        shadowOf(mMain).receiveResult(mRequest.intent, shadowOf(prefs).getResultCode(), shadowOf(prefs).getResultIntent());
        idle();
    }

    private void tap(int position) {
        View row = mGrid.getChildAt(position);
        mGrid.performItemClick(row, position, mGrid.getItemIdAtPosition(position));
        idle();
    }

    private int floatWindows() {
        int count = 0;
        for (View view : StartApp.windows()) {
            if (view instanceof FloatDisplayView) {
                count++;
            }
        }
        return count;
    }

    private static void idle() {
        // Moves the main looper's clock forward 50 ms and runs every task posted within that time.
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
    }
}
