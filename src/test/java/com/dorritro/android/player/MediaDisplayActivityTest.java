/*
 * Tests the full-screen player as MainActivity opens it, under Robolectric's native graphics mode,
 * which gives real bitmaps for the seek preview frame and the snapshot JPEG. startApp puts the
 * samples on storage, builds MainActivity and waits until both are listed. tap clicks a grid item,
 * takes the intent MainActivity started and builds MediaDisplayActivity from it, recording each
 * controller so that leavePlayers can destroy any still alive after the test. waitFor sleeps and
 * idles the main looper in 50 ms steps until a condition holds, so checks on the time label wait
 * for playback to advance. Perfs settings changed between taps decide the start position, the
 * end-of-video action, the seek preview and the lock.
 */
package com.dorritro.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorritro.android.player.support.bean.Constants;
import com.dorritro.android.player.support.monitor.VideoDataUtil;
import com.dorritro.android.player.ui.console.FloatDisplayView;
import com.dorritro.android.player.ui.console.FloatSnapshotPreviewView;
import com.dorritro.android.player.ui.console.MediaDisplayActivity;
import com.dorritro.android.player.ui.main.MainActivity;
import com.dorritro.android.player.ui.perfs.Perfs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The full-screen player as MainActivity opens it: the host plays the device's part (storage with
 * the sample videos, launches, surfaces, looper) as StartApp does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaDisplayActivityTest {

    @Rule
    public TemporaryFolder mStorage = new TemporaryFolder();
    private MainActivity mMain;
    private final List<ActivityController<MediaDisplayActivity>> mPlayers = new ArrayList<>();
    // the list position of each sample: sample_one.mp4 lasts 3 s, sample_two.avi 2 s
    private int mOne;
    private int mTwo;

    @Before
    public void startApp() throws Exception {
        StartApp.setUpDevice(LibraryTest.copySamples(mStorage.getRoot()));
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity is built directly rather than through StartApp, so waitFor runs the looper
        // until both videos are listed.
        waitFor(() -> MainActivity.mVideoListData.size() == 2);
        // The list order is not assumed. Whichever index holds sample_one.mp4 is mOne, and mTwo is
        // the other one (1 - 0 = 1 or 1 - 1 = 0).
        mOne = MainActivity.mVideoListData.get(0).name().equals("sample_one.mp4") ? 0 : 1;
        mTwo = 1 - mOne;
    }

    /** The players leave, so that no engine of this test plays on into the next one. */
    @After
    public void leavePlayers() {
        for (ActivityController<MediaDisplayActivity> controller : mPlayers) {
            // Controllers a test already left are skipped.
            if (!controller.get().isDestroyed()) {
                leave(controller);
            }
        }
    }

    @Test
    public void tapInFullScreenModeOpensThePlayerAndPlays() throws Exception {
        ActivityController<MediaDisplayActivity> controller = tap(mOne);
        MediaDisplayActivity player = controller.get();
        assertEquals("sample_one", text(player, R.id.media_title));
        // The first tap plays from the start of the 3 s sample, so one second in, the label reads
        // 00:00:01/00:00:03.
        waitFor(() -> text(player, R.id.media_time).equals("00:00:01/00:00:03"));
        leave(controller);
        // the next start is at the saved position, or from the beginning as the setting says
        assertTrue(text(tap(mOne).get(), R.id.media_time).startsWith("00:00:01/"));
        // With this setting at "1", the next start is at 0 even though one second was saved.
        Perfs.setPersfsStringValure(Perfs.PREF_DEFAULT_START_PLAY_FROM, "1");
        assertEquals("00:00:00/00:00:03", text(tap(mOne).get(), R.id.media_time));
    }

    @Test
    public void lastNextAndEndActions() throws Exception {
        // Position 0 is used, whichever sample it is, because next and last move by list index.
        ActivityController<MediaDisplayActivity> controller = tap(0);
        MediaDisplayActivity player = controller.get();
        player.findViewById(R.id.media_next).performClick();
        idle();
        assertEquals("Next video", text(player, R.id.media_notify_message));
        // Next moves the current index from 0 to 1, and last moves it back to 0, each with its own
        // notify message.
        assertEquals(1, Constants.currentPlayFileIndex);
        waitFor(() -> text(player, R.id.media_time).startsWith("00:00:01/"));
        player.findViewById(R.id.media_last).performClick();
        idle();
        assertEquals("Previous video", text(player, R.id.media_notify_message));
        assertEquals(0, Constants.currentPlayFileIndex);
        leave(controller);

        // Action "1": when video 0 ends, the player moves to index 1 and plays it. The expected
        // title is that file's name cut at its first dot.
        Perfs.setStopPlayAction("1");
        controller = tap(0);
        MediaDisplayActivity next = controller.get();
        waitFor(() -> Constants.currentPlayFileIndex == 1 && text(next, R.id.media_time).startsWith("00:00:01/"));
        assertEquals(MainActivity.mVideoListData.get(1).name().replaceAll("\\..*", ""), text(next, R.id.media_title));
        leave(controller);

        // Action "0": the player finishes itself when the video ends.
        Perfs.setStopPlayAction("0");
        controller = tap(0);
        waitFor(controller.get()::isFinishing);
        leave(controller);

        // Action "2": the bar rises, falls back to 0, then plays the same video again.
        Perfs.setStopPlayAction("2");
        controller = tap(0);
        MediaDisplayActivity replay = controller.get();
        SeekBar replayBar = replay.findViewById(R.id.media_seekbar);
        waitFor(() -> replayBar.getProgress() > 0);
        waitFor(() -> replayBar.getProgress() == 0);
        waitFor(() -> text(replay, R.id.media_time).startsWith("00:00:01/"));
        leave(controller);

        // Action "3": the player stays open at 00:00:00 and does not play until play/pause is
        // tapped. mOne is used so that the duration is known to be 3 s.
        Perfs.setStopPlayAction("3");
        MediaDisplayActivity stay = tap(mOne).get();
        SeekBar stayBar = stay.findViewById(R.id.media_seekbar);
        waitFor(() -> stayBar.getProgress() > 0);
        waitFor(() -> stayBar.getProgress() == 0);
        assertFalse(stay.isFinishing());
        assertEquals("00:00:00/00:00:03", text(stay, R.id.media_time));
        stay.findViewById(R.id.media_play_pause).performClick();
        waitFor(() -> text(stay, R.id.media_time).startsWith("00:00:01/"));
    }

    @Test
    public void tappedPlaylistRowPlaysThatFile() throws Exception {
        MediaDisplayActivity player = tap(mOne).get();
        // The playlist rows follow the grid's order, so row mTwo is sample_two.avi, and tapping it
        // plays that 2 s file.
        player.findViewById(R.id.media_playlist_btn).performClick();
        idle();
        ListView list = player.findViewById(R.id.media_playlist);
        assertTrue(list.isShown());
        list.getChildAt(mTwo).performClick();
        idle();
        assertEquals(mTwo, Constants.currentPlayFileIndex);
        assertEquals("sample_two", text(player, R.id.media_title));
        waitFor(() -> text(player, R.id.media_time).equals("00:00:01/00:00:02"));
    }

    @Test
    public void draggingTheSeekBarShowsPreviewFrames() throws Exception {
        // With seek preview on, a press at 10% of the bar and a move to 70% of it points at about
        // 2.1 s of the 3 s sample, shown as 00:00:02.
        Perfs.setPersfsBooleanValure(Perfs.PREF_DEFAULT_SEEKPERVIEW, true);
        MediaDisplayActivity player = tap(mOne).get();
        waitFor(() -> text(player, R.id.media_time).startsWith("00:00:01"));
        View bar = player.findViewById(R.id.media_seekbar);
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 10f, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.7f, bar.getHeight() / 2f);
        View preview = player.findViewById(R.id.media_seekpreview_layout);
        waitFor(() -> preview.isShown() && text(player, R.id.video_duration).equals("00:00:02"));
        // The preview frame is set as the background bitmap of video_img.
        BitmapDrawable frame = (BitmapDrawable) player.findViewById(R.id.video_img).getBackground();
        assertNotNull(frame.getBitmap());
        // Lifting the finger hides the preview.
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * 0.7f, bar.getHeight() / 2f);
        assertFalse(preview.isShown());
    }

    @Test
    public void snapshotIsSavedAsJpegUnderPlayerX() throws Exception {
        MediaDisplayActivity player = tap(mOne).get();
        waitFor(() -> text(player, R.id.media_time).startsWith("00:00:01"));
        // The snapshot button opens a FloatSnapshotPreviewView window, and its save button writes
        // a file under PlayerX on external storage.
        player.findViewById(R.id.media_snapshot).performClick();
        waitFor(() -> StartApp.window(FloatSnapshotPreviewView.class) != null);
        StartApp.window(FloatSnapshotPreviewView.class).findViewById(R.id.snapshot_save).performClick();
        File[] saved = new File(Environment.getExternalStorageDirectory(), "PlayerX").listFiles();
        assertEquals(1, saved.length);
        // The saved name has no colon, and the file starts with 0xFF 0xD8, the JPEG start-of-image
        // marker.
        assertFalse(saved[0].getName(), saved[0].getName().contains(":"));
        byte[] jpeg = Files.readAllBytes(saved[0].toPath());
        assertTrue(jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
        assertEquals("Snapshot saved to " + saved[0].getPath(), ShadowToast.getTextOfLatestToast());
        // Saving also closes the preview window.
        assertNull(StartApp.window(FloatSnapshotPreviewView.class));
    }

    @Test
    public void floatButtonHandsPlaybackToAFloatWindow() throws Exception {
        ActivityController<MediaDisplayActivity> controller = tap(mOne);
        MediaDisplayActivity player = controller.get();
        waitFor(() -> text(player, R.id.media_time).startsWith("00:00:01"));
        // The float button finishes the player at once, stamps its exit time and keeps a last
        // position of at least 1000 ms for the video's list index.
        player.findViewById(R.id.media_float).performClick();
        assertTrue(player.isFinishing());
        assertTrue(System.currentTimeMillis() - Constants.mediaDisplayActivityExitTime < 1000);
        leave(controller);
        int index = MainActivity.mVideoListData.get(mOne).index();
        assertTrue(VideoDataUtil.getLastPosition(index) >= 1000);
        FloatDisplayView window = StartApp.window(FloatDisplayView.class);
        // it goes on from the position handed over, not from the start
        waitFor(() -> text(window, R.id.float_time).equals("00:00:02/00:00:03"));
        // The float window is closed so it does not play on past this test.
        window.findViewById(R.id.float_close).performClick();
    }

    @Test
    public void lockBrightnessAndVolumeAreSaved() throws Exception {
        ActivityController<MediaDisplayActivity> controller = tap(mOne);
        MediaDisplayActivity player = controller.get();
        // Brightness slides run down the left quarter and volume slides down the right quarter, at
        // fractions of the screen size.
        int height = player.getResources().getDisplayMetrics().heightPixels;
        int width = player.getResources().getDisplayMetrics().widthPixels;
        // An upward slide from 60% to 35% of the height must leave brightness at 65, saved and
        // applied to the window as 0.65.
        slide(player, width / 4f, height * 0.6f, height * 0.35f);
        // A downward slide from 40% to 60% must leave the volume setting at 20. The music stream
        // gets 20 percent of its maximum by integer division; a maximum of 15, for example, gives
        // 3.
        slide(player, width * 0.75f, height * 0.4f, height * 0.6f);
        assertEquals(65, Perfs.getPlayBringht());
        assertEquals(0.65f, player.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(20, Perfs.getPlayVolum());
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(20 * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100,
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Locking hides the control panel. After that, neither an upward slide nor a slide with no
        // movement changes brightness or brings the panel back.
        player.findViewById(R.id.media_lock).performClick();
        assertTrue(Perfs.getLockPlaySceen());
        assertFalse(player.findViewById(R.id.media_control_panle).isShown());
        slide(player, width / 4f, height * 0.6f, height * 0.2f);
        slide(player, width / 4f, height * 0.6f, height * 0.6f);
        assertEquals(65, Perfs.getPlayBringht());
        assertFalse(player.findViewById(R.id.media_control_panle).isShown());
        leave(controller);

        // Brightness and lock carry over to the next player, and unlocking there shows the panel
        // again.
        MediaDisplayActivity again = tap(mOne).get();
        assertEquals(0.65f, again.getWindow().getAttributes().screenBrightness, 0.001f);
        assertFalse(again.findViewById(R.id.media_control_panle).isShown());
        again.findViewById(R.id.media_lock).performClick();
        assertFalse(Perfs.getLockPlaySceen());
        assertTrue(again.findViewById(R.id.media_control_panle).isShown());
    }

    /** A tap on the grid in full-screen mode; the host launches what it starts. */
    private ActivityController<MediaDisplayActivity> tap(int position) throws Exception {
        GridView grid = mMain.findViewById(R.id.video_gridview);
        // A click on the grid child at this position, as a user tap would make it.
        grid.performItemClick(grid.getChildAt(position), position, position);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<MediaDisplayActivity> controller =
                Robolectric.buildActivity(MediaDisplayActivity.class, intent).setup();
        mPlayers.add(controller);
        idle();
        return controller;
    }

    /** BACK, then the host destroys the finished activity. */
    private static void leave(ActivityController<MediaDisplayActivity> controller) {
        // BACK is sent only to a player not already finishing, since the float button and stop
        // action "0" finish it themselves. The player is then paused, stopped and destroyed in
        // lifecycle order.
        if (!controller.get().isFinishing()) {
            controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(controller.get().isFinishing());
        }
        controller.pause().stop().destroy();
    }

    private static void slide(Activity activity, float x, float fromY, float toY) {
        // A single gesture: the press, then a move 100 ms later and a lift at 200 ms, all sharing
        // one down time.
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, x, toY, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x, toY, 0));
        idle();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle();
    }

    private static String text(Object parent, int id) {
        // Accepts an activity or a view, so it reads labels in float windows as well as in
        // activities.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets real time pass with the main looper running, as the device would, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 15 s of wall time at most. Each round sleeps 50 ms of real time and advances the looper
        // by 50 ms, so playback and the looper clock move on together.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }
}
