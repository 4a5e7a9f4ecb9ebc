/*
 * Checks the tone engine by listening to every buffer written to any AudioTrack. PlaybackEngine is
 * driven through static calls: create makes or keeps a track, setFrequency and setToneOn steer
 * what its writer thread produces, and delete drops the track. Sound sits on top and takes its
 * pitch and mute flag from preferences. AudioTap collects writes from that thread and its checks
 * poll with real sleeps; the screen tests reuse it to hear tones. tearDown resets static state so
 * the engine does not carry over between tests.
 */
package com.solnovia.morsecode;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioTrack;

import com.solnovia.morsecode.util.PlaybackEngine;
import com.solnovia.morsecode.util.Preferences;
import com.solnovia.morsecode.util.Sound;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The tone engine under Sound, the translator and the exercises. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackEngineTest {

    @Rule
    public final AudioTap tap = new AudioTap();
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TestSupport.resetStatics();
    }

    @Test
    public void toneIsSineWhileOnSilentWhenOffAndOneTrackUntilDeleted() throws Exception {
        // Creating and setting a pitch alone writes nothing; sound starts only with
        // setToneOn(true).
        PlaybackEngine.create(app);
        PlaybackEngine.setFrequency(1000);
        tap.assertSilent();
        PlaybackEngine.setToneOn(true);
        assertTrue(tap.awaitChunks(10));
        // The first chunks start at phase 0 and continue without a break.
        short[] samples = tap.samples();
        // The expected values assume 44100 samples per second and 0.8 of full scale; a tolerance
        // of 2 allows for rounding to short.
        for (int i = 0; i < 4410; i++) {
            double expected = Math.sin(2 * Math.PI * 1000 * i / 44100.0) * Short.MAX_VALUE * 0.8;
            assertEquals("sample " + i, expected, samples[i], 2.0);
        }
        AudioTrack track = tap.lastTrack();

        // A second create while playing keeps the same track and the tone going.
        PlaybackEngine.create(app);
        // Writes keep coming after the second create and still go to the first track.
        int before = tap.writes();
        assertTrue(tap.awaitWrites(before + 5));
        assertSame(track, tap.lastTrack());

        PlaybackEngine.setToneOn(false);
        tap.assertSilent();

        // After delete, turning the tone on writes nothing; only a later create builds a new
        // track.
        PlaybackEngine.delete();
        PlaybackEngine.setToneOn(true); // no track: nothing to play
        tap.assertSilent();
        PlaybackEngine.create(app);
        PlaybackEngine.setToneOn(true);
        assertTrue(tap.awaitWrites(tap.writes() + 5));
        assertNotSame(track, tap.lastTrack());
        PlaybackEngine.delete();
        tap.assertSilent();
    }

    @Test
    public void soundPlaysNothingWhileMutedAndTheSetFrequencyOtherwise() throws Exception {
        // Sound plays at the stored frequency and checks the stored mute flag on each playSound
        // call.
        Preferences.setInt(app, Preferences.FREQUENCY, 700);
        Sound.initializeSound(app);
        Preferences.setBoolean(app, Preferences.MUTE, true);
        Sound.playSound(app);
        tap.assertSilent();

        Preferences.setBoolean(app, Preferences.MUTE, false);
        Sound.playSound(app);
        tap.assertTone(700);
        Sound.stopSound();
        tap.assertSilent();
    }

    /**
     * Collects what the app writes to any AudioTrack (from the engine's writer thread): the
     * number of writes, the last track, and the first chunks since the last clear. As a rule it
     * listens for the length of each test.
     */
    static final class AudioTap extends ExternalResource implements ShadowAudioTrack.OnAudioDataWrittenListener {
        @Override
        protected void before() {
            ShadowAudioTrack.addAudioDataListener(this);
        }

        @Override
        protected void after() {
            ShadowAudioTrack.removeAudioDataListener(this);
        }

        /**
         * Only the first 400 chunks since the last clear are kept; writes and lastTrack keep
         * updating past that limit.
         */
        private final List<short[]> chunks = new ArrayList<>();
        private int writes;
        private AudioTrack lastTrack;

        /**
         * Synchronized because it runs on the engine's writer thread while the test thread reads
         * the same fields.
         */
        @Override
        public synchronized void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
            writes++;
            lastTrack = track;
            if (chunks.size() >= 400) return;
            short[] samples = new short[data.length / 2];
            for (int i = 0; i < samples.length; i++) {
                // Turns 16-bit little-endian PCM bytes into shorts: the low byte is masked to
                // 0..255 and the high byte keeps its sign, so bytes 0x00, 0x80 give -32768.
                samples[i] = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
            }
            chunks.add(samples);
        }

        synchronized int writes() {
            return writes;
        }

        synchronized AudioTrack lastTrack() {
            return lastTrack;
        }

        synchronized void clear() {
            chunks.clear();
        }

        /**
         * Joins the kept chunks in arrival order into one array.
         */
        synchronized short[] samples() {
            int length = 0;
            for (short[] chunk : chunks) length += chunk.length;
            short[] all = new short[length];
            int at = 0;
            for (short[] chunk : chunks) {
                System.arraycopy(chunk, 0, all, at, chunk.length);
                at += chunk.length;
            }
            return all;
        }

        boolean awaitWrites(int count) throws InterruptedException {
            // Polls every 10 ms for about 2 s at most; the final check gives the answer whether or
            // not the loop ran out.
            for (int i = 0; i < 200 && writes() < count; i++) Thread.sleep(10);
            return writes() >= count;
        }

        boolean awaitChunks(int count) throws InterruptedException {
            // The lock is held only for the check, not during the sleep, so the writer thread can
            // keep adding chunks.
            for (int i = 0; i < 200; i++) {
                synchronized (this) {
                    if (chunks.size() >= count) return true;
                }
                Thread.sleep(10);
            }
            return false;
        }

        /** After the tone went off only the chunk then being made may still arrive. */
        void assertSilent() throws InterruptedException {
            int before = writes();
            // 200 ms is long enough for a running tone to write several times.
            Thread.sleep(200);
            assertTrue("audio written while the tone should be off", writes() - before <= 1);
        }

        /** From now on the track gets a loud sine of this pitch (100 ms looked at). */
        void assertTone(int hz) throws InterruptedException {
            // Clearing first means only chunks written from now on are measured; the first ten
            // chunks must hold at least 4410 samples, 100 ms at 44100 Hz.
            clear();
            assertTrue("no tone", awaitChunks(10));
            short[] samples = samples();
            int crossings = 0;
            int peak = 0;
            for (int i = 1; i < 4410; i++) {
                // Counting rises through zero: a sine of hz has hz/10 of them in 100 ms, so 740 Hz
                // gives 74, allowed to be off by one.
                if (samples[i - 1] < 0 && samples[i] >= 0) crossings++;
                peak = Math.max(peak, Math.abs(samples[i]));
            }
            assertEquals("pitch", hz / 10.0, crossings, 1.0);
            // 0.8 of 32767 is about 26214, and the peak must come within 300 of it.
            assertEquals("loudness", Short.MAX_VALUE * 0.8, peak, 300);
        }
    }
}
