/*
 * Tests the main screen's popup menu, edit bar and long-press actions, plus the AlarmReceiver
 * broadcast. Each test copies the samples when it needs them, calls start to point StartApp at the
 * temporary storage and launch MainActivity, then drives the UI through small helpers. menu taps
 * the menu button and an item, action long-presses a grid item and picks an entry of its dialog,
 * and ok presses the positive button. Results are read back from files on storage, DBUtils rows,
 * toasts and the grid's children. dialog always returns the latest alert dialog, so each step must
 * open its own dialog before reading it.
 */
package com.dorritro.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorritro.android.player.support.bean.Constants;
import com.dorritro.android.player.support.bean.VideoInfos;
import com.dorritro.android.player.support.common.AlarmReceiver;
import com.dorritro.android.player.support.storage.DBUtils;
import com.dorritro.android.player.ui.console.FloatDisplayViewIndex;
import com.dorritro.android.player.ui.console.MediaDisplayActivity;
import com.dorritro.android.player.ui.lanuch.LanuchActivity;
import com.dorritro.android.player.ui.main.MainActivity;
import com.dorritro.android.player.ui.perfs.Perfs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The main screen's menu, edit bar and long-press actions, and the alarm receiver. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Each test gets a new storage root, so files renamed, deleted or hidden by one test never
     * reach another.
     */
    @Rule
    public TemporaryFolder mStorage = new TemporaryFolder();

    private final StartApp mHost = new StartApp();
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * mActivity and mGrid are set by start, and later replaced by the alarm test when a second
     * main screen opens.
     */
    private MainActivity mActivity;
    private GridView mGrid;
    /**
     * These are the paths where copySamples puts the two samples. They are set in setUp so even
     * tests that copy nothing can name them.
     */
    private File mMovie;
    private File mCamera;

    @Before
    public void setUp() {
        // Each test is a new process for the app: no float window slot is taken.
        new FloatDisplayViewIndex();
        mMovie = new File(mStorage.getRoot(), "Movies/sample_one.mp4");
        mCamera = new File(mStorage.getRoot(), "Camera/sample_two.avi");
    }

    /**
     * count 0 skips waiting for the list, for a test whose storage holds no videos.
     */
    private void start(int count) throws Exception {
        StartApp.setUpDevice(mStorage.getRoot());
        mActivity = mHost.launch(new Intent(mApp, MainActivity.class));
        mGrid = mActivity.findViewById(R.id.video_gridview);
        if (count > 0) {
            LibraryTest.waitForList(mHost, count);
        }
    }

    /** Taps the menu button and the item with the given id. */
    private void menu(int id) {
        // The click opens the popup, and performIdentifierAction fires the item as if tapped on
        // the popup Robolectric recorded last.
        mActivity.findViewById(R.id.btn_menu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(id, 0);
    }

    private static AlertDialog dialog() {
        // Returns the most recently shown AlertDialog, even one already dismissed. Tests compare
        // it before and after a click to tell whether a new dialog opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void ok() throws Exception {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The 100 ms pump lets the app finish the work the positive button starts before the test
        // checks files or rows.
        mHost.pump(100);
    }

    private View item(String name) {
        // Only the grid's current children are searched, matched by their filename text. A name
        // not shown fails the test.
        for (int i = 0; i < mGrid.getChildCount(); i++) {
            View child = mGrid.getChildAt(i);
            if (name.contentEquals(((TextView) child.findViewById(R.id.filename)).getText())) {
                return child;
            }
        }
        throw new AssertionError(name + " not shown");
    }

    private List<String> shown() throws Exception {
        mHost.pump(100);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < mGrid.getChildCount(); i++) {
            names.add(((TextView) mGrid.getChildAt(i).findViewById(R.id.filename)).getText().toString());
        }
        // Sorting makes the comparison independent of the order the grid shows.
        names.sort(null);
        return names;
    }

    private static boolean checked(View item) {
        CheckBox box = item.findViewById(R.id.checked_box);
        // A box that is not visible counts as unchecked, whatever its state.
        return box.getVisibility() == View.VISIBLE && box.isChecked();
    }

    /** Long-presses the video and taps the given entry of its actions dialog. */
    private void action(String name, int entry) throws Exception {
        // The actions dialog is titled with the file name. Its entries, as these tests use them,
        // are 0 for play in the other mode, 1 for details, 2 for rename and 3 for delete.
        item(name).performLongClick();
        mHost.pump(100);
        assertEquals(name, shadowOf(dialog()).getTitle().toString());
        shadowOf(dialog()).clickOnItem(entry);
        mHost.pump(100);
    }

    private String rename(String name, String typed) throws Exception {
        // Entry 2 opens the rename dialog. The typed text is the name without its extension:
        // "renamed" for sample_one.mp4 gives renamed.mp4. The latest toast text is returned.
        action(name, 2);
        ((EditText) dialog().findViewById(R.id.rename_edittext)).setText(typed);
        ok();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Checks or unchecks the folder of the given name in the choose-folders dialog and taps OK. */
    private void toggleFolder(String folder) throws Exception {
        menu(R.id.menu_choose_folder);
        // Idling lets the dialog be built before its items and list rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        CharSequence[] items = shadowOf(dialog()).getItems();
        ListView list = dialog().getListView();
        for (int i = 0; i < items.length; i++) {
            // Items read as the folder path with a trailing slash and a count, such as
            // ".../Camera/ (1)", so "/Camera/" matches only that folder. Clicking its row flips
            // its check.
            if (items[i].toString().contains("/" + folder + "/")) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        ok();
    }

    @Test
    public void chooseFoldersHidesAFolderAndShowsItAgain() throws Exception {
        LibraryTest.copySamples(mStorage.getRoot());
        start(2);
        menu(R.id.menu_choose_folder);
        List<String> items = new ArrayList<>();
        for (CharSequence item : shadowOf(dialog()).getItems()) {
            items.add(item.toString());
        }
        // Camera sorts before Movies, and each folder holds one video, hence "(1)".
        assertEquals(List.of(mCamera.getParent() + "/ (1)", mMovie.getParent() + "/ (1)"), items);
        // Dismissing it leaves the way clear for the dialog that toggleFolder opens.
        dialog().dismiss();

        toggleFolder("Camera");
        // Hiding a folder creates a .hide directory inside it, and showing it again removes that
        // directory.
        assertTrue(new File(mCamera.getParentFile(), ".hide").isDirectory());
        assertEquals(List.of("sample_one.mp4"), shown());

        toggleFolder("Camera");
        assertFalse(new File(mCamera.getParentFile(), ".hide").exists());
        assertEquals(List.of("sample_one.mp4", "sample_two.avi"), shown());
    }

    @Test
    public void chooseFoldersWithNoVideosSaysTheListIsEmpty() throws Exception {
        start(0);
        // The scan has ended when the grid's empty view is attached.
        for (int i = 0; i < 100 && mGrid.getEmptyView() == null; i++) {
            mHost.pump(100);
        }
        menu(R.id.menu_choose_folder);
        // With no videos, the menu item still opens a dialog, and its message says the list is
        // empty.
        assertTrue(dialog().isShowing());
        assertEquals(mActivity.getString(R.string.dialog_folder_empty), shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void editModeSelectsAllOffersRenameForOneAndDeletesTheChecked() throws Exception {
        LibraryTest.copySamples(mStorage.getRoot());
        start(2);
        menu(R.id.menu_edit);
        // Select-all checks every listed video, here both samples.
        mActivity.findViewById(R.id.allselete_layout).performClick();
        mHost.pump(100);
        assertTrue(checked(item("sample_one.mp4")));
        assertTrue(checked(item("sample_two.avi")));
        // Two checked: rename offers nothing.
        AlertDialog before = dialog();
        mActivity.findViewById(R.id.edit_rename_layout).performClick();
        // The same latest dialog before and after the click shows that rename opened nothing while
        // two items were checked.
        assertEquals(before, dialog());

        int one = mGrid.indexOfChild(item("sample_one.mp4"));
        // In edit mode, a tap on an item unchecks it instead of playing it.
        mGrid.performItemClick(item("sample_one.mp4"), one, one);
        mHost.pump(100);
        assertFalse(checked(item("sample_one.mp4")));
        mActivity.findViewById(R.id.edit_rename_layout).performClick();
        // With exactly one item checked, the rename field is prefilled with that file's name
        // without its extension.
        assertEquals("sample_two", ((EditText) dialog().findViewById(R.id.rename_edittext)).getText().toString());
        dialog().dismiss();

        // Delete acts only on the checked item, sample_two.avi. After OK, its file and row are
        // gone and sample_one.mp4 is untouched.
        mActivity.findViewById(R.id.delete_layout).performClick();
        mHost.pump(100);
        ok();
        assertFalse(mCamera.exists());
        assertTrue(mMovie.exists());
        assertNull(DBUtils.queryVideoInfo(mApp, mCamera.getParent(), mCamera.getName()));
        assertNotNull(DBUtils.queryVideoInfo(mApp, mMovie.getParent(), mMovie.getName()));
        assertEquals(List.of("sample_one.mp4"), shown());
    }

    @Test
    public void longPressRenameRefusesEmptyUnchangedAndExistingNamesThenRenames() throws Exception {
        LibraryTest.copySamples(mStorage.getRoot());
        start(2);
        // taken.mp4 is created after the scan, so it is not listed, yet renaming to "taken" must
        // still collide with it on disk.
        new File(mMovie.getParentFile(), "taken.mp4").createNewFile();
        // Blank, unchanged and existing names are each refused with their own toast, and the file
        // stays put. Only then is a valid name tried.
        assertEquals(mActivity.getString(R.string.dialog_rename_file_name_cannot_null), rename("sample_one.mp4", " "));
        assertEquals(mActivity.getString(R.string.dialog_rename_file_name_not_changed), rename("sample_one.mp4", "sample_one"));
        assertEquals(mActivity.getString(R.string.dialog_rename_file_name_exists), rename("sample_one.mp4", "taken"));
        assertTrue(mMovie.exists());

        assertEquals(mActivity.getString(R.string.dialog_rename_file_name_sucessful), rename("sample_one.mp4", "renamed"));
        File renamed = new File(mMovie.getParentFile(), "renamed.mp4");
        assertFalse(mMovie.exists());
        assertTrue(renamed.exists());
        assertNull(DBUtils.queryVideoInfo(mApp, mMovie.getParent(), mMovie.getName()));
        // The row moves to the new name and keeps its stored width of 160.
        assertEquals(160, DBUtils.queryVideoInfo(mApp, renamed.getParent(), renamed.getName()).getVideoWidth());
        assertEquals(List.of("renamed.mp4", "sample_two.avi"), shown());
    }

    @Test
    public void longPressShowsDetailsDeletesAndPlaysInTheOtherMode() throws Exception {
        LibraryTest.copySamples(mStorage.getRoot());
        start(2);
        // Entry 1 shows a details dialog whose message carries lines such as "Duration:00:00:03"
        // and "Resolution:160x120".
        action("sample_one.mp4", 1);
        String details = shadowOf(dialog()).getMessage().toString();
        assertTrue(details, details.contains("Duration:00:00:03\n"));
        assertTrue(details, details.contains("Resolution:160x120\n"));

        // Entry 3 asks before deleting: the file still exists until OK is pressed.
        action("sample_two.avi", 3);
        assertTrue(mCamera.exists());
        ok();
        assertFalse(mCamera.exists());
        assertNull(DBUtils.queryVideoInfo(mApp, mCamera.getParent(), mCamera.getName()));
        assertEquals(List.of("sample_one.mp4"), shown());

        // Full-screen mode: the other mode is a float window.
        item("sample_one.mp4").performLongClick();
        // With the default mode, entry 0 offers float play. Choosing it takes a float window slot
        // and starts no activity.
        assertEquals(mActivity.getString(R.string.menu_floatwindows_play), shadowOf(dialog()).getItems()[0].toString());
        shadowOf(dialog()).clickOnItem(0);
        assertEquals(1, FloatDisplayViewIndex.mCurrentNumber);
        assertNull(shadowOf(mApp).getNextStartedActivity());
        // Float mode: the other mode is the full-screen player.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString(Perfs.PREF_DEFAULT_PLAY_MODE, "1").commit();
        item("sample_one.mp4").performLongClick();
        assertEquals(mActivity.getString(R.string.menu_fullwindows_play), shadowOf(dialog()).getItems()[0].toString());
        shadowOf(dialog()).clickOnItem(0);
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(MediaDisplayActivity.class.getName(), started.getComponent().getClassName());
        // Full-screen play starts MediaDisplayActivity with the video's file path as its data.
        assertEquals(mMovie.getPath(), started.getData().getPath());
    }

    @Test
    public void refreshFindsAnAddedVideoAndRefusesASecondRefreshWhileRunning() throws Exception {
        LibraryTest.copySamples(mStorage.getRoot());
        start(2);
        Files.copy(mCamera.toPath(), new File(mCamera.getParentFile(), "added.avi").toPath());
        // The first refresh starts a scan. A second one while it runs adds exactly one toast, the
        // loading message, instead of starting another scan.
        menu(R.id.menu_fresh);
        int toasts = ShadowToast.shownToastCount();
        menu(R.id.menu_fresh);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(mActivity.getString(R.string.info_sreach_loading), ShadowToast.getTextOfLatestToast());
        // The refresh has to pick up added.avi and store a row for it.
        LibraryTest.waitForList(mHost, 3);
        assertEquals(List.of("added.avi", "sample_one.mp4", "sample_two.avi"), shown());
        assertNotNull(DBUtils.queryVideoInfo(mApp, mCamera.getParent(), "added.avi"));
    }

    @Test
    public void videoStoredByTheScanAndTheThumbnailWorkerAtOnceGetsOneRow() throws Exception {
        List<Thread> threads = new ArrayList<>();
        // 40 threads cover 20 names, two threads each (i / 2), one with the last flag false and
        // one with it true. For example, i = 6 and i = 7 both write clip3.mp4.
        for (int i = 0; i < 40; i++) {
            final VideoInfos info = new VideoInfos();
            info.setPath("/videos");
            info.setName("clip" + i / 2 + ".mp4");
            info.setDuration(3000);
            final boolean details = i % 2 == 1;
            threads.add(new Thread(() -> DBUtils.updateVideoInfo(mApp, info, true, details)));
        }
        // All threads start before any is joined, so the calls for the same name can overlap.
        threads.forEach(Thread::start);
        for (Thread thread : threads) {
            thread.join();
        }
        for (int i = 0; i < 20; i++) {
            // Each of the 20 names must afterwards be found with its duration of 3000.
            assertEquals(3000, DBUtils.queryVideoInfo(mApp, "/videos", "clip" + i + ".mp4").getDuration());
        }
    }

    @Test
    public void alarmBroadcastWhileTheAppRunsOpensAMainScreenListingEachVideoOnce() throws Exception {
        LibraryTest.copySamples(mStorage.getRoot());
        // Allows one float window, which the first screen then uses.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString(Perfs.PREF_DEFAULT_FLOAT_NUM, "1").commit();
        start(2);
        // The first screen opens the one float window the settings allow.
        action("sample_one.mp4", 0);
        assertEquals(1, FloatDisplayViewIndex.mCurrentNumber);
        // The broadcast goes to AlarmReceiver. Idling runs it, and the test launches the recorded
        // LanuchActivity intent itself, because Robolectric only records started activities.
        mApp.sendBroadcast(new Intent(mApp, AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(LanuchActivity.class.getName(), started.getComponent().getClassName());
        mHost.launch(started);
        LibraryTest.waitForList(mHost, 2);
        mHost.pump(500);
        assertTrue(Constants.currentActivity instanceof MainActivity);
        // A new MainActivity is current, not the first one.
        assertNotSame(mActivity, Constants.currentActivity);
        // mGrid is pointed at the new screen so that shown() reads its grid, which must list each
        // video once.
        mGrid = Constants.currentActivity.findViewById(R.id.video_gridview);
        assertEquals(List.of("sample_one.mp4", "sample_two.avi"), shown());

        // This screen has no float window of its own to play in: the float play opens none.
        action("sample_two.avi", 0);
        // The slot count stays at 1, so this second screen's float play opened no window.
        assertEquals(1, FloatDisplayViewIndex.mCurrentNumber);
        FloatWindowsTest.closeAll();
    }
}
