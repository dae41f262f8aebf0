package com.dorritix.audiorecorder;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Plays the host's part for the start runner and the tests: the permissions, the storage, a
 * microphone that hears a 440 Hz tone, the speech host and the passing of time.
 */
public final class RecorderHost {

    public static final String SPEECH_EVENT = "com.dorritix.wearhf.intent.action.SPEECH_EVENT";

    /** The threads of the loopers that advance has seen running. */
    private static final Set<Thread> sLooperThreads = new HashSet<>();

    private RecorderHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants the permissions, gives external storage this many free 4 KiB blocks and a microphone. */
    public static void prepare(int freeBlocks) {
        sLooperThreads.clear();
        // Frames follow the clock, as on a device, rather than moving it on while ripples animate.
        ShadowChoreographer.setPaused(true);
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, freeBlocks, freeBlocks);
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            private long mFrame;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                // A quarter of a second at most, as much as the recorder gathers between reads.
                final int channels = record.getChannelCount();
                final int frames = Math.min(size / (2 * channels), record.getSampleRate() / 4);
                for (int i = 0; i < frames; i++, mFrame++) {
                    final short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * mFrame / record.getSampleRate()));
                    for (int c = 0; c < channels; c++) {
                        data[offset++] = (byte) sample;
                        data[offset++] = (byte) (sample >> 8);
                    }
                }
                return frames * 2 * channels;
            }
        });
    }

    public static ActivityController<MainActivity> launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    public static ActivityController<MainActivity> launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), MainActivity.class));
    }

    /** Says a voice command, as the speech host broadcasts it. */
    public static void say(String command) {
        app().sendBroadcast(new Intent(SPEECH_EVENT).putExtra("command", command));
        advance(250);
    }

    /**
     * Lets time pass in steps, running the main looper and the recording thread's looper. A thread
     * whose looper has quit is waited for, so what it posts on its way out reaches the main looper.
     */
    public static void advance(long millis) {
        long left = millis;
        do {
            final long step = Math.min(left, 50);
            ShadowSystemClock.advanceBy(step, TimeUnit.MILLISECONDS);
            final Set<Thread> looping = new HashSet<>();
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    sLooperThreads.add(looper.getThread());
                    try {
                        shadowOf(looper).idle();
                        looping.add(looper.getThread());
                    } catch (IllegalStateException quitMeanwhile) {
                        // The recording thread ended its job during this step.
                    }
                }
            }
            for (Thread thread : sLooperThreads) {
                if (!looping.contains(thread)) {
                    try {
                        thread.join(5000);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
            }
            sLooperThreads.retainAll(looping);
            shadowOf(Looper.getMainLooper()).idle();
            left -= step;
        } while (left > 0);
    }

    /** Every WAV file under the two external roots. */
    public static List<File> recordings() {
        final List<File> found = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), found);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), found);
        return found;
    }

    private static void collect(File folder, List<File> found) {
        final File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    collect(file, found);
                } else if (file.getName().endsWith(".wav") && !found.contains(file)) {
                    found.add(file);
                }
            }
        }
    }
}
