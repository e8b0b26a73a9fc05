/*
 * Drives LanuchActivity with ACTION_VIEW intents carrying file, http and bad uris, then builds
 * whatever activity it started. For playable uris, the test checks that the player reaches one
 * second of the 3 s sample. The http case serves the sample from a local HttpServer on a free
 * port. Network state is set on the shadowed ConnectivityManager. Outcomes are read from the
 * application's record of started activities and from static fields in Constants. The class runs
 * in Robolectric's native graphics mode.
 */
package com.dorritro.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.TextView;

import com.dorritro.android.player.support.bean.Constants;
import com.dorritro.android.player.ui.console.FloatDisplayView;
import com.dorritro.android.player.ui.console.MediaDisplayActivity;
import com.dorritro.android.player.ui.lanuch.LanuchActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Another app opens a video with ACTION_VIEW and a uri; the host launches what LanuchActivity
 * starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LanuchActivityTest {

    /**
     * Resolved against the working directory, so the sample is found only when the tests run from
     * the module root.
     */
    private static final File SAMPLE = new File("src/test/data/Movies/sample_one.mp4").getAbsoluteFile();

    @Test
    public void fileUriFromAnotherAppPlays() throws Exception {
        MediaDisplayActivity player = open("file://" + SAMPLE.getPath());
        assertEquals(SAMPLE.getPath(), player.getIntent().getData().toString());
        // A single launched file has no next button shown.
        assertFalse(player.findViewById(R.id.media_next).isShown());
        playsOneSecond(player);
    }

    @Test
    public void httpUrlOverAMobileNetworkPlays() throws Exception {
        setActiveNetwork(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        // Port 0 makes the system pick a free port, read back when the url is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Each request reads the whole file and sends its length as the content length.
            byte[] body = Files.readAllBytes(SAMPLE.toPath());
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/sample_one.mp4";
            MediaDisplayActivity player = open(url);
            assertEquals(url, player.getIntent().getData().toString());
            playsOneSecond(player);
        } finally {
            // Stopping in finally closes the server even when the wait for playback fails.
            server.stop(0);
        }
    }

    @Test
    public void networkUriKeepsItsTitleAndDecodedCharacters() throws Exception {
        setActiveNetwork(ConnectivityManager.TYPE_WIFI, "WIFI");
        Application app = RuntimeEnvironment.getApplication();
        // Nothing listens on port 1, and nothing is fetched here. Only the intent the launcher
        // passes on is checked.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:1/clip%24one.mp4"))
                .setClass(app, LanuchActivity.class).putExtra(Intent.EXTRA_TITLE, "Holiday");
        Robolectric.buildActivity(LanuchActivity.class, intent).setup();
        assertEquals("Holiday", Constants.playTitle);
        // %24 in the incoming uri is passed on decoded as $, and EXTRA_TITLE ends up in
        // Constants.playTitle.
        assertEquals("http://127.0.0.1:1/clip$one.mp4", shadowOf(app).getNextStartedActivity().getData().toString());
    }

    @Test
    public void launchedFileHandedToAFloatWindowPlaysAgainAtItsEnd() throws Exception {
        // the end action the main screen last took from the settings
        Constants.playEndAction = FloatDisplayView.PLAYEND_REPLAY;
        MediaDisplayActivity player = open("file://" + SAMPLE.getPath());
        playsOneSecond(player);
        player.findViewById(R.id.media_float).performClick();
        FloatDisplayView window = StartApp.window(FloatDisplayView.class);
        TextView time = window.findViewById(R.id.float_time);
        // The window must show a position in its first second, then 00:00:01 of the 3 s total,
        // with the end action set to PLAYEND_REPLAY.
        MediaDisplayActivityTest.waitFor(() -> time.getText().toString().startsWith("00:00:00/"));
        MediaDisplayActivityTest.waitFor(() -> time.getText().toString().equals("00:00:01/00:00:03"));
        assertEquals(SAMPLE.getPath(), Constants.playUrl);
        // Closing the window keeps it from playing on into later tests.
        window.findViewById(R.id.float_close).performClick();
    }

    @Test
    public void badUrisEndTheLauncherWithoutPlaying() throws Exception {
        // Three uris each make the launcher finish with nothing started: a file that does not
        // exist, a bare path with no scheme, and an http url while there is no active network.
        // Only the last is checked for a toast.
        assertNull(launch("file:///no/such/video.mp4"));
        assertNull(launch(SAMPLE.getPath()));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(launch("http://127.0.0.1:1/video.mp4"));
        assertEquals("No active network connection", ShadowToast.getTextOfLatestToast());
    }

    /** The device's active network, named as a device names it. */
    private static void setActiveNetwork(int type, String name) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(StartApp.network(type, name, true));
    }

    /** Starts LanuchActivity as another app would; returns what it started, or null. */
    private static Intent launch(String uri) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(app, LanuchActivity.class);
        Activity lanuch = Robolectric.buildActivity(LanuchActivity.class, intent).setup().get();
        // Finishing is required in every case, whether or not the launcher started anything.
        assertTrue(lanuch.isFinishing());
        // Consumes the recorded started intent and returns null when there is none.
        return shadowOf(app).getNextStartedActivity();
    }

    private static MediaDisplayActivity open(String uri) throws Exception {
        Intent started = launch(uri);
        // open requires launch to have started MediaDisplayActivity.
        assertEquals(MediaDisplayActivity.class.getName(), started.getComponent().getClassName());
        // setup takes the player through create, start and resume.
        MediaDisplayActivity player = Robolectric.buildActivity(MediaDisplayActivity.class, started).setup().get();
        return player;
    }

    private static void playsOneSecond(MediaDisplayActivity player) throws Exception {
        TextView time = player.findViewById(R.id.media_time);
        // "00:00:01/00:00:03" is one second into the 3 s sample.
        MediaDisplayActivityTest.waitFor(() -> time.getText().toString().equals("00:00:01/00:00:03"));
    }
}
