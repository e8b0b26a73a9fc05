/*
 * Before each test, opens two float windows on sample_one.mp4, with the float number preference at
 * "2" and the end action set to PLAYEND_NODO. The tests then check where the windows sit, that
 * each one's controls act on it alone, how slots in FloatDisplayViewIndex are reused, touch
 * gestures, and the switch to the full-screen player. Windows are the FloatDisplayView instances
 * among StartApp's windows, and open finds the new one by comparing the list before and after a
 * tap. closeAll is also used by FloatPlayTest's teardown.
 */
package com.dorritro.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorritro.android.player.ui.console.FloatDisplayView;
import com.dorritro.android.player.ui.console.FloatDisplayViewIndex;
import com.dorritro.android.player.ui.console.MediaDisplayActivity;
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
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Two float windows on the 3 s sample: where they open, and each one's own controls and touches.
 * The screen is tall enough for three windows one above the other.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class FloatWindowsTest {

    @Rule
    public TemporaryFolder mStorage = new TemporaryFolder();

    private final StartApp mHost = new StartApp();
    private FloatDisplayView mFirst;
    private FloatDisplayView mSecond;
    private GridView mGrid;
    // the grid position of sample_one.mp4, whichever the scan found first
    private int mOne;

    @Before
    public void openTwoWindows() throws Exception {
        // A fresh FloatDisplayViewIndex starts the test with no window slot taken, as a new app
        // process would.
        new FloatDisplayViewIndex();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(Perfs.PREF_DEFAULT_PLAY_MODE, "1")
                .putString(Perfs.PREF_DEFAULT_FLOAT_NUM, "2")
                .putString(Perfs.PREF_DEFAULT_END_ACTION, String.valueOf(FloatDisplayView.PLAYEND_NODO))
                .commit();
        // The samples are copied under the temporary root before the app starts, so the scan finds
        // them.
        StartApp.setUpDevice(LibraryTest.copySamples(mStorage.getRoot()));
        MainActivity activity = mHost.launch(new Intent(app, MainActivity.class));
        LibraryTest.waitForList(mHost, 2);
        mGrid = activity.findViewById(R.id.video_gridview);
        // The scan order is not fixed, so mOne is 0 or 1, whichever position sample_one.mp4 ended
        // up at.
        mOne = MainActivity.mVideoListData.get(0).name().equals("sample_one.mp4") ? 0 : 1;
        mFirst = open();
        mSecond = open();
    }

    /** Taps sample_one.mp4 in float play mode and runs the app until its new window shows a position. */
    private FloatDisplayView open() throws Exception {
        List<FloatDisplayView> before = windows();
        mGrid.performItemClick(mGrid.getChildAt(mOne), mOne, mOne);
        List<FloatDisplayView> after = windows();
        // Removing the windows that existed before leaves only the one this tap opened. get(0)
        // throws if the tap opened none.
        after.removeAll(before);
        waitForPosition(after.get(0));
        return after.get(0);
    }

    private static void assertApart(View one, View other) {
        WindowManager.LayoutParams a = params(one);
        WindowManager.LayoutParams b = params(other);
        // The two vertical ranges must not overlap. For example, y 0 with height 300 and y 300
        // pass; y 299 fails. The message gives both windows' y and height.
        assertTrue(a.y + " " + a.height + " / " + b.y + " " + b.height, a.y + a.height <= b.y || b.y + b.height <= a.y);
    }

    /** Closes the windows a test left open, as their user would, so that none plays on into the next. */
    @After
    public void closeWindows() {
        closeAll();
    }

    static void closeAll() {
        // windows() returns a new list, so each close during the loop leaves the iteration intact.
        for (FloatDisplayView window : windows()) {
            window.findViewById(R.id.float_close).performClick();
        }
    }

    private static List<FloatDisplayView> windows() {
        List<FloatDisplayView> windows = new ArrayList<>();
        for (View view : StartApp.windows()) {
            if (view instanceof FloatDisplayView) {
                windows.add((FloatDisplayView) view);
            }
        }
        return windows;
    }

    private static WindowManager.LayoutParams params(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    private static String time(View window) {
        return ((TextView) window.findViewById(R.id.float_time)).getText().toString();
    }

    /** Runs the app until the window shows its first position, a second after it started playing. */
    private void waitForPosition(View window) throws Exception {
        // At most 60 pumps of 100 ms, 6 s of app time. The text stays empty until the first
        // position refresh.
        for (int i = 0; i < 60 && time(window).isEmpty(); i++) {
            mHost.pump(100);
        }
        assertFalse(time(window).isEmpty());
    }

    private static void touch(View window, int action, float x, float y, long downTime, long eventTime) {
        // The event's metaState is 0. recycle returns it to the pool once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
        window.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void twoWindowsOpenOneAboveTheOtherAndPlayOnTheirOwn() throws Exception {
        assertEquals(2, FloatDisplayViewIndex.mCurrentNumber);
        assertApart(mFirst, mSecond);

        // Pause acts on the first window only.
        mFirst.findViewById(R.id.float_play_pause).performClick();
        // Both texts are read right after the pause. After 1.5 s the first must be unchanged and
        // the second must have moved.
        String paused = time(mFirst);
        String playing = time(mSecond);
        mHost.pump(1500);
        assertEquals(paused, time(mFirst));
        assertNotEquals(playing, time(mSecond));

        // Seeking the paused window to its middle moves its position there.
        SeekBar bar = mFirst.findViewById(R.id.float_speed_bar);
        // The listener is called by hand in the order a user's drag delivers: start tracking, a
        // change marked as from the user, then stop tracking.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(50);
        listener.onProgressChanged(bar, 50, true);
        listener.onStopTrackingTouch(bar);
        mFirst.findViewById(R.id.float_play_pause).performClick();
        mHost.pump(1200);
        // One of two seconds is allowed, since the refresh ticks in whole seconds around a resume
        // near the middle of the 3 s sample.
        assertTrue(time(mFirst), time(mFirst).startsWith("00:00:01/") || time(mFirst).startsWith("00:00:02/"));

        // Close shuts the second window only, and its position refresh stops.
        mSecond.findViewById(R.id.float_close).performClick();
        assertEquals(1, windows().size());
        assertEquals(1, FloatDisplayViewIndex.mCurrentNumber);
        // The private mHandler is read by reflection. After 1.5 s no position refresh may still be
        // queued on it.
        Handler handler = ReflectionHelpers.getField(mSecond, "mHandler");
        mHost.pump(1500);
        assertFalse(handler.hasMessages(FloatDisplayView.F_RefreshCurrentPosition));
    }

    @Test
    public void windowOpenedAfterTheMiddleOneClosedTakesItsSlotAndOverlapsNone() throws Exception {
        // The float number preference goes to "3" before a third window is opened.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Perfs.PREF_DEFAULT_FLOAT_NUM, "3").commit();
        FloatDisplayView third = open();
        assertApart(mFirst, third);
        assertApart(mSecond, third);
        mSecond.findViewById(R.id.float_close).performClick();

        FloatDisplayView fourth = open();
        // mFloatViews holds the windows by slot. The fourth window takes slot 1, freed when the
        // second closed, and the third stays in slot 2.
        assertSame(fourth, FloatDisplayViewIndex.mFloatViews[1]);
        assertSame(third, FloatDisplayViewIndex.mFloatViews[2]);
        assertApart(mFirst, fourth);
        assertApart(third, fourth);
    }

    @Test
    public void dragKeepsHalfOnScreenPinchResizesAndDoubleTapRestores() throws Exception {
        // One LayoutParams object is held for the whole test and read after each gesture. The
        // original size and place are kept so the double tap can be checked against them.
        WindowManager.LayoutParams params = params(mFirst);
        int width = params.width;
        int height = params.height;
        int x = params.x;
        int y = params.y;

        // Touches land left of the centre at mid height, where no button is.
        float tx = width / 4f;
        float ty = height / 2f;
        long down = SystemClock.uptimeMillis();
        touch(mFirst, MotionEvent.ACTION_DOWN, tx, ty, down, down);
        // Drags to (5000, 5000), far past the screen edge.
        touch(mFirst, MotionEvent.ACTION_MOVE, 5000, 5000, down, down);
        touch(mFirst, MotionEvent.ACTION_UP, 5000, 5000, down, down);
        int screenWidth = mFirst.getResources().getDisplayMetrics().widthPixels;
        // x is clamped so half the window stays on screen. For example, with a 320 px screen and a
        // 200 px window, x becomes 220. For y the test checks only that it grew.
        assertEquals(screenWidth - width / 2, params.x);
        assertTrue(params.y > y);

        down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = tx;
        coords[0].y = ty;
        coords[1].x = tx + 50;
        coords[1].y = ty;
        touch(mFirst, MotionEvent.ACTION_DOWN, tx, ty, down, down);
        // Pointer 1 goes down 50 px right of pointer 0. The loop then moves it to 110 px before
        // the MOVE, so the pointer spread grows.
        int[] actions = {MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_MOVE};
        for (int action : actions) {
            // After the two pointers, the arguments are metaState 0, buttonState 0, precision 1 on
            // x and y, then device 0, edge flags 0, source 0 and flags 0.
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
            mFirst.dispatchTouchEvent(event);
            coords[1].x = tx + 110;
        }
        // The spread widened, so the window must have grown, but never past the screen width.
        assertTrue(params.width > width);
        assertTrue(params.width <= screenWidth);

        mHost.pump(500);
        // Two taps 100 ms apart.
        down = SystemClock.uptimeMillis();
        touch(mFirst, MotionEvent.ACTION_DOWN, tx, ty, down, down);
        touch(mFirst, MotionEvent.ACTION_UP, tx, ty, down, down + 50);
        // The second press starts 150 ms after the first, 100 ms after the first release. Each
        // press lasts 50 ms.
        touch(mFirst, MotionEvent.ACTION_DOWN, tx, ty, down + 150, down + 150);
        touch(mFirst, MotionEvent.ACTION_UP, tx, ty, down + 150, down + 200);
        // The double tap restores the saved width, height and x. y is not checked.
        assertEquals(width, params.width);
        assertEquals(height, params.height);
        assertEquals(x, params.x);
    }

    @Test
    public void switchOpensFullScreenPlayerAtTheSamePosition() throws Exception {
        // The window hands on the position it last showed, refreshed each second.
        mHost.pump(1000);
        // The next started activity is the one the switch asked the application to start.
        mSecond.findViewById(R.id.float_switch).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaDisplayActivity.class.getName(), intent.getComponent().getClassName());
        // The position is passed under this extra name. It is at least 1000 ms because the window
        // refreshed after a second of play.
        assertTrue(intent.getLongExtra("lastPlayPositon", 0) >= 1000);
        assertTrue(intent.getData().getPath().endsWith(MainActivity.mVideoListData.get(mOne).name()));
        // Switching removes the window it came from.
        assertFalse(windows().contains(mSecond));
    }
}
