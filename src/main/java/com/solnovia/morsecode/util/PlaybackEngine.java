package com.solnovia.morsecode.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays a sine tone on an AudioTrack while the tone is switched on. A writer thread streams the
 * samples; switching off pauses and flushes the track, so the tone stops at once.
 */
public class PlaybackEngine {

    private static final int SAMPLE_RATE = 44100;
    /**
     * 10 ms of samples per write.
     */
    private static final int CHUNK_SAMPLES = SAMPLE_RATE / 100;
    private static final double AMPLITUDE = Short.MAX_VALUE * 0.8;

    private static final Object lock = new Object();
    private static AudioTrack audioTrack;
    private static boolean toneOn;
    private static volatile int frequency = 440;

    /**
     * Sets up the track and its writer thread, unless they already exist.
     */
    public static void create(Context context) {
        synchronized (lock) {
            if (audioTrack != null) return;
            int bufferSize = Math.max(CHUNK_SAMPLES * 2, AudioTrack.getMinBufferSize(SAMPLE_RATE,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT));
            final AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize,
                    AudioTrack.MODE_STREAM);
            audioTrack = track;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    stream(track);
                }
            }, "PlaybackEngine").start();
        }
    }

    /**
     * Pitch in Hz of this and later tones.
     */
    public static void setFrequency(int hz) {
        frequency = hz;
    }

    public static void setToneOn(boolean on) {
        synchronized (lock) {
            if (audioTrack == null || toneOn == on) return;
            toneOn = on;
            if (on) {
                audioTrack.play();
                lock.notifyAll();
            } else {
                audioTrack.pause();
                audioTrack.flush();
            }
        }
    }

    /**
     * Releases the audio; a later create starts a new track.
     */
    public static void delete() {
        synchronized (lock) {
            if (audioTrack == null) return;
            audioTrack.release();
            audioTrack = null;
            toneOn = false;
            lock.notifyAll();
        }
    }

    /**
     * Writes 16-bit little-endian sine samples while the tone is on, keeping the phase across
     * chunks so the wave has no clicks. Ends when the track is deleted.
     */
    private static void stream(AudioTrack track) {
        byte[] buffer = new byte[CHUNK_SAMPLES * 2];
        double phase = 0;
        while (true) {
            synchronized (lock) {
                while (audioTrack == track && !toneOn) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (audioTrack != track) return;
            }
            double step = 2 * Math.PI * frequency / SAMPLE_RATE;
            for (int i = 0; i < CHUNK_SAMPLES; i++) {
                short sample = (short) Math.round(Math.sin(phase) * AMPLITUDE);
                buffer[2 * i] = (byte) sample;
                buffer[2 * i + 1] = (byte) (sample >> 8);
                phase = (phase + step) % (2 * Math.PI);
            }
            track.write(buffer, 0, buffer.length);
        }
    }
}
