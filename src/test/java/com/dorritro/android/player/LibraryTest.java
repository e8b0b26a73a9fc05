/*
 * Drives the app from the launcher to a filled video grid, and then to a second start. copySamples
 * puts two sample videos on a temporary storage root and StartApp.setUpDevice points the app at
 * it. mHost.launch starts an activity, and waitForList pumps the host until
 * MainActivity.mVideoListData, the static list that the other test classes also read, holds the
 * expected videos with their durations. The scan test checks each listed video against its file,
 * its cached thumbnail and its database row, then relaunches to show that the list comes from the
 * database. Two small tests call DBUtils and FileUtil directly.
 */
package com.dorritro.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;

import com.dorritro.android.player.support.bean.Match;
import com.dorritro.android.player.support.bean.VideoInfos;
import com.dorritro.android.player.support.cache.ImageCache;
import com.dorritro.android.player.support.common.FileUtil;
import com.dorritro.android.player.support.storage.DBUtils;
import com.dorritro.android.player.ui.lanuch.LanuchActivity;
import com.dorritro.android.player.ui.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** Start, scan and list: the launcher, the first scan, and a later start from the database. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * A fresh root for each test stands in for the device's storage, so no sample, row-producing
     * file or .hide folder carries over between tests.
     */
    @Rule
    public TemporaryFolder mStorage = new TemporaryFolder();

    /**
     * The tests let the app run only through this host's launch and pump calls.
     */
    private final StartApp mHost = new StartApp();

    /** Copies the sample videos onto the simulated storage, as the device's user has them. */
    static File copySamples(File storage) throws Exception {
        // One video in each of two folders, so the scan finds two folders with one video each. The
        // sources are read from src/test/data relative to the working directory.
        for (String name : new String[] {"Movies/sample_one.mp4", "Camera/sample_two.avi"}) {
            File target = new File(storage, name);
            // mkdirs creates Movies or Camera under the root. Files.copy without options throws if
            // the target exists, so call this once per fresh storage root.
            target.getParentFile().mkdirs();
            Files.copy(new File("src/test/data", name).toPath(), target.toPath());
        }
        return storage;
    }

    /** Runs the app until the grid lists the given number of videos, each with its duration known. */
    static void waitForList(StartApp host, int count) throws Exception {
        // Up to 300 rounds of 100 ms pumps give the app about 30 s of run time before the method
        // fails.
        for (int i = 0; i < 300; i++) {
            host.pump(100);
            // The count alone is not enough, because a video can be listed before its duration is
            // read.
            if (MainActivity.mVideoListData.size() == count) {
                boolean all = true;
                for (Match match : MainActivity.mVideoListData) {
                    // Only durations from 00:00:01 to 00:00:09 pass, which covers the 3 s and 2 s
                    // samples. A zero duration counts as not yet known, and once any match fails,
                    // &= keeps all false for that round.
                    all &= match.durationString().toString().startsWith("00:00:0")
                            && !"00:00:00".contentEquals(match.durationString());
                }
                if (all) {
                    return;
                }
            }
        }
        // On timeout the message lists each name and duration seen, so it shows which video lacked
        // a duration.
        StringBuilder listed = new StringBuilder();
        for (Match match : MainActivity.mVideoListData) {
            listed.append(match.name()).append(' ').append(match.durationString()).append("; ");
        }
        throw new AssertionError("the grid did not list " + count + " videos with their durations: " + listed);
    }

    @Test
    public void launcherOpensMainScreen() throws Exception {
        // No samples are copied, because the launcher only hands off. It must finish itself and
        // start MainActivity, which Robolectric records rather than runs.
        StartApp.setUpDevice(mStorage.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        LanuchActivity launcher = mHost.launch(new Intent(app, LanuchActivity.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue(launcher.isFinishing());
        // getNextStartedActivity takes the recorded intent off the queue, so a second call would
        // not see it again.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void firstStartScansAndListsThenLaterStartReadsDatabase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app placed its thumbnail cache when it started, before the storage below is set.
        File cache = ImageCache.getDiskCacheDir(app, "imagecache");
        File storage = copySamples(mStorage.getRoot());
        // The file's modification time is set 2 days back in milliseconds (172,800,000 ms), so its
        // time string must read "2 days ago".
        new File(storage, "Camera/sample_two.avi").setLastModified(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        // Storage is set up after the files are copied and dated, so the first scan sees both
        // files as they are.
        StartApp.setUpDevice(storage);
        MainActivity activity = mHost.launch(new Intent(app, MainActivity.class));
        waitForList(mHost, 2);

        Map<String, String> durations = new HashMap<>();
        Map<String, String> times = new HashMap<>();
        for (Match match : MainActivity.mVideoListData) {
            // path() is the folder and name() the file name, and together they locate the file on
            // the simulated storage.
            File file = new File(match.path(), match.name());
            durations.put(match.name(), match.durationString().toString());
            times.put(match.name(), match.filetimeString().toString());
            assertEquals(file.length(), match.size());
            // Each thumbnail lies in the cache folder under ImageCache.hashKeyForDisk of the
            // video's full path.
            assertTrue("thumbnail cached", new File(cache, ImageCache.hashKeyForDisk(file.getPath())).exists());
            // Rows are looked up by folder and name. 160 is the width of both samples (160x120).
            VideoInfos row = DBUtils.queryVideoInfo(app, match.path(), match.name());
            assertNotNull("row stored", row);
            assertEquals(160, row.getVideoWidth());
        }
        assertEquals("00:00:03", durations.get("sample_one.mp4"));
        assertEquals("00:00:02", durations.get("sample_two.avi"));
        assertEquals("2 days ago", times.get("sample_two.avi"));
        GridView grid = activity.findViewById(R.id.video_gridview);
        // Child 0 is whichever video the grid shows first, and only the presence of a drawable is
        // checked.
        ImageView thumbnail = grid.getChildAt(0).findViewById(R.id.video_thumbnail);
        assertNotNull("thumbnail shown", thumbnail.getDrawable());

        // A later start with the free space unchanged reads the database: a video added since
        // then is not listed.
        Files.copy(new File(storage, "Camera/sample_two.avi").toPath(), new File(storage, "Camera/added.avi").toPath());
        // The storage root is unchanged, so whether added.avi is listed depends only on whether
        // this start reads the database or scans again.
        mHost.launch(new Intent(app, MainActivity.class));
        waitForList(mHost, 2);
        // The extra 500 ms after two are listed gives any late scan time to add added.avi, so the
        // size check below would catch it.
        mHost.pump(500);
        assertEquals(2, MainActivity.mVideoListData.size());
    }

    @Test
    public void detailsOfAVideoWithoutARowAreStoredUnderItsPathAndName() {
        Application app = RuntimeEnvironment.getApplication();
        VideoInfos info = new VideoInfos();
        info.setPath("/storage/Movies");
        info.setName("new.mp4");
        info.setDuration(4000);
        // No row exists yet for this path and name, so the call has to create one and report true.
        // The query below finds it by the same path and name with the duration set.
        assertTrue(DBUtils.updateVideoInfo(app, info, false, true));
        VideoInfos row = DBUtils.queryVideoInfo(app, "/storage/Movies", "new.mp4");
        assertNotNull("row found again", row);
        assertEquals(4000, row.getDuration());
    }

    @Test
    public void nameWithoutAKnownExtensionHasTheWildcardType() {
        // A name with no extension gets the wildcard type, while a .mp4 name maps to video/mp4.
        assertEquals("*/*", FileUtil.mimeType("Movies/notes"));
        assertEquals("video/mp4", FileUtil.mimeType("Movies/clip.mp4"));
    }
}
