/*
 * Runs the whole app on a temporary storage root, taps a video in the main grid and checks the
 * float window that opens, with the play mode preference set to "1" and the end action set to play
 * the next video. setUp clears the static window count and writes the preferences before start
 * launches MainActivity. Time advances only when the host is pumped, and progress is read from the
 * window's time text. The played index and url are read from static fields in Constants, and
 * MainActivity.mVideoListData gives the listed names. closeWindows closes whatever a test left
 * open.
 */
package com.dorritro.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.TextView;

import com.dorritro.android.player.support.bean.Constants;
import com.dorritro.android.player.ui.console.FloatDisplayView;
import com.dorritro.android.player.ui.console.FloatDisplayViewIndex;
import com.dorritro.android.player.ui.main.MainActivity;
import com.dorritro.android.player.ui.perfs.Perfs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** A tapped video in float play mode: it plays, its end action runs, and a broken file gives up. */
@RunWith(RobolectricTestRunner.class)
public class FloatPlayTest {

    @Rule
    public TemporaryFolder mStorage = new TemporaryFolder();

    private final StartApp mHost = new StartApp();
    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // Each test is a new process for the app: no float window slot is taken.
        new FloatDisplayViewIndex();
        // commit writes the values synchronously, so they are stored before any test launches the
        // activity.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Perfs.PREF_DEFAULT_PLAY_MODE, "1")
                .putString(Perfs.PREF_DEFAULT_END_ACTION, String.valueOf(FloatDisplayView.PLAYEND_NEXT))
                .commit();
    }

    @After
    public void closeWindows() {
        FloatWindowsTest.closeAll();
    }

    private void start(File storage) {
        StartApp.setUpDevice(storage);
        Application app = RuntimeEnvironment.getApplication();
        mActivity = mHost.launch(new Intent(app, MainActivity.class));
    }

    private void tap(String name) {
        GridView grid = mActivity.findViewById(R.id.video_gridview);
        // The index in mVideoListData is used as the grid position, the view index and the item id
        // alike.
        for (int i = 0; i < MainActivity.mVideoListData.size(); i++) {
            if (MainActivity.mVideoListData.get(i).name().equals(name)) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                return;
            }
        }
        // An unlisted name fails the test instead of clicking nothing.
        throw new AssertionError(name + " not listed");
    }

    /** Runs the app until the float window's time text contains the given text. */
    private String waitForTime(String part) throws Exception {
        String time = "";
        // At most 100 pumps of 100 ms, which is 10 s of app time. The last text is returned even
        // when it never matched, so the caller's assertion message shows what the window reached.
        for (int i = 0; i < 100 && !time.contains(part); i++) {
            mHost.pump(100);
            FloatDisplayView window = StartApp.window(FloatDisplayView.class);
            // Before the window exists its time counts as empty.
            time = window == null ? "" : ((TextView) window.findViewById(R.id.float_time)).getText().toString();
        }
        return time;
    }

    @Test
    public void tappedVideoPlaysInFloatWindowAndPlaysNextAtItsEnd() throws Exception {
        start(LibraryTest.copySamples(mStorage.getRoot()));
        LibraryTest.waitForList(mHost, 2);
        String first = MainActivity.mVideoListData.get(0).name();
        String second = MainActivity.mVideoListData.get(1).name();
        // Read before playing, so the second video can be recognised by the duration part of the
        // time text.
        String secondDuration = MainActivity.mVideoListData.get(1).durationString().toString();
        tap(first);
        mHost.pump(200);
        assertNotNull("float window opened", StartApp.window(FloatDisplayView.class));
        // mCurrentNumber counts the open float windows; exactly one is open here.
        assertEquals(1, FloatDisplayViewIndex.mCurrentNumber);

        // Prepared and playing: the position moves on.
        String early = waitForTime("00:00:01/");
        // The text is position/duration in hh:mm:ss. The prefix "00:00:01/00:00:0" requires a
        // duration under 10 s; for example, "00:00:01/00:00:03" passes.
        assertTrue(early, early.startsWith("00:00:01/00:00:0"));
        // At its end the next video plays in the same window.
        String next = waitForTime("/" + secondDuration);
        assertTrue(next, next.endsWith("/" + secondDuration));
        // Index 1 is the second entry of the list, the one the window moved on to.
        assertEquals(1, Constants.currentPlayFileIndex);
        assertTrue(Constants.playUrl.endsWith(second));
    }

    @Test
    public void fileThatCannotBeOpenedIsRetriedThenGivenUp() throws Exception {
        File storage = mStorage.getRoot();
        // An mp4 name over 4096 zero bytes, so the scan lists it but it holds no video to open.
        File broken = new File(storage, "Movies/broken.mp4");
        broken.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write(new byte[4096]);
        }
        start(storage);
        // Waits at most 10 s of app time for the scan to list the file.
        for (int i = 0; i < 100 && MainActivity.mVideoListData.isEmpty(); i++) {
            mHost.pump(100);
        }
        tap("broken.mp4");
        assertNotNull("float window opened", StartApp.window(FloatDisplayView.class));
        // Allows at most 120 × 100 ms = 12 s for the retries to give up and close the window.
        for (int i = 0; i < 120 && StartApp.window(FloatDisplayView.class) != null; i++) {
            mHost.pump(100);
        }
        assertNull("window closed after the retries", StartApp.window(FloatDisplayView.class));
        // Giving up frees the window slot, shows the connect-fail toast and leaves the main
        // activity running.
        assertEquals(0, FloatDisplayViewIndex.mCurrentNumber);
        assertEquals(mActivity.getString(R.string.info_onlinevideo_connect_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(mActivity.isFinishing());
    }
}
