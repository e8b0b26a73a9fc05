/*
 * Tests that an AudioThread running under Robolectric ends when stopped or when its AudioTrack
 * cannot play, and that what it writes from an engine keeps the left and right channels apart.
 * Every test starts the thread through start, which records any error the thread dies of. Each
 * waiting test uses a join bounded to 3 s, so a thread that never ends fails an assertion instead
 * of blocking the run. The shadow's play-failure switch is static, so resetTrack turns it off
 * after every test.
 */
package com.dorritro.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.dorritro.android.player.support.mediaPlayerEngine.AudioThread;
import com.dorritro.android.player.support.mediaPlayerEngine.MediaPlayerEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The ffmpeg engine's sound thread: it ends when stopped, and plays what the engine decodes. */
@RunWith(RobolectricTestRunner.class)
public class AudioThreadTest {

    /** The engine's side: 96 kHz stereo PCM, each left sample 1 and each right sample 2. */
    private static class HighRateEngine extends MediaPlayerEngine {
        HighRateEngine() {
            super(1);
        }

        @Override
        public int getAudioChannles() {
            return 2;
        }

        @Override
        public int getAudioSampleRateInHertz() {
            return 96000;
        }

        @Override
        public int getAudioData(byte[] buffer, int size) {
            // Each frame is 4 bytes: two 16-bit little-endian samples with the low byte first, so
            // left reads 1 and right reads 2. Only whole frames are filled; for example, a size of
            // 4099 gives 1024 frames and fills 4096 bytes.
            int frames = size / 4;
            for (int i = 0; i < frames * 4; i += 4) {
                buffer[i] = 1;
                buffer[i + 1] = 0;
                buffer[i + 2] = 2;
                buffer[i + 3] = 0;
            }
            // Reports the bytes actually filled, which is always a multiple of 4.
            return frames * 4;
        }
    }

    @After
    public void resetTrack() {
        // The switch is static in the shadow and would otherwise make play fail in later tests in
        // the same JVM.
        ShadowAudioTrack.enableIllegalStateOnPlay(false);
    }

    /** Starts the thread; the returned holder gets the error it dies of, if it dies of one. */
    private static Throwable[] start(AudioThread thread) {
        // A one-slot array lets the handler lambda store the error. The handler runs on the dying
        // thread, and the caller's join makes that write visible when the slot is read afterwards.
        Throwable[] error = new Throwable[1];
        thread.setUncaughtExceptionHandler((t, e) -> error[0] = e);
        thread.start();
        return error;
    }

    @Test
    public void stopRightAfterStartEndsTheThread() throws Exception {
        // With a null engine, the test requires only that Stop ends the thread within 3 s and that
        // no uncaught error escapes.
        AudioThread thread = new AudioThread(null);
        Throwable[] error = start(thread);
        thread.Stop();
        thread.join(3000);
        assertFalse("still playing", thread.isAlive());
        assertNull(error[0]);
    }

    @Test
    public void trackThatCannotPlayEndsTheThreadWithoutAnError() throws Exception {
        // From here on, the shadow makes AudioTrack.play throw IllegalStateException. No Stop is
        // called, so the thread must end on its own and must not let that exception escape.
        ShadowAudioTrack.enableIllegalStateOnPlay(true);
        AudioThread thread = new AudioThread(null);
        Throwable[] error = start(thread);
        thread.join(3000);
        assertFalse("still running", thread.isAlive());
        assertNull(error[0]);
    }

    @Test
    public void halvedHighRateKeepsBothChannels() throws Exception {
        // The listener is called from the audio thread, hence the synchronized list. Cloning keeps
        // the bytes as they were at that write, even if the writer later reuses its array.
        List<byte[]> written = Collections.synchronizedList(new ArrayList<>());
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> written.add(data.clone());
        ShadowAudioTrack.addAudioDataListener(listener);
        AudioThread thread = new AudioThread(new HighRateEngine());
        start(thread);
        // Polls for at most 150 × 20 ms = 3 s until the first write arrives.
        for (int i = 0; i < 150 && written.isEmpty(); i++) {
            Thread.sleep(20);
        }
        thread.Stop();
        thread.join(3000);
        ShadowAudioTrack.removeAudioDataListener(listener);
        // If nothing was written in that time, get(0) throws and the test fails.
        byte[] data = written.get(0);
        // Whatever the thread does to the 96 kHz stream, each 4-byte frame it writes must still
        // hold the left value 1 at byte i and the right value 2 at byte i + 2.
        for (int i = 0; i < data.length; i += 4) {
            assertEquals("left at " + i, 1, data[i]);
            assertEquals("right at " + i, 2, data[i + 2]);
        }
    }
}
