/*
 * Records audio from an AudioRecord into a WAV file on a dedicated handler thread. Callers set up
 * a job with Builder and then call start. Start, pauseRecording, requestFinish and the periodic
 * copy step all become posts or messages handled in order on that thread, so the recorder and file
 * stream are driven there. A copy loop drains the recorder every 250 ms, and a delayed finish
 * message ends a timed recording. Elapsed whole seconds and the final flags are posted to the main
 * thread.
 */
package com.dorritix.audiorecorder.audiorecording;

import android.content.Context;
import android.media.AudioRecord;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.common.base.Stopwatch;
import com.dorritix.audiorecorder.WAVFileStream;
import com.dorritix.internal.utils.ObservableReadValue;
import com.dorritix.internal.utils.ObservableWriteView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.ZonedDateTime;
import java.util.concurrent.TimeUnit;

/**
 * A job that writes audio recorded from an {@link AudioRecord} instance in a separate
 * thread.
 */
public class AudioRecordingJob extends AbstractFileJob {

    private static final String TAG = AudioRecordingJob.class.getSimpleName();

    private final Handler mUxHandler = new Handler(Looper.getMainLooper());

    /**
     * Message codes for AudioHandler. Pause and finish queue behind any copy message already due,
     * and pause also cancels a pending timed finish.
     */
    private final int FINISH_MESSAGE = 1;
    private final int COPY_DATA_MESSAGE = 2;
    private final int PAUSE_MESSAGE = 3;

    private final AudioRecord mRecorder;
    private final int mRecordTime;

    private final HandlerThread mThread;
    private final Handler mHandler;

    private final Context mContext;
    private final WAVFileStream mOutputFileStream;

    /**
     * One megabyte, reused for every non-blocking read, so a single read never returns more bytes
     * than this.
     */
    private final byte[] mReadBuffer = new byte[1024 * 1024];

    /**
     * Counts recorded time only. It stops on pause and start resumes it without resetting, so both
     * the timed finish and the elapsed seconds leave out paused spans.
     */
    private final Stopwatch mStopwatch = Stopwatch.createUnstarted();
    /**
     * Updated only on the main thread through mUxHandler and exposed read-only as secondsElapsed.
     */
    private final ObservableWriteView<Long> mSecondsElapsed = new ObservableWriteView<>(0L);
    public final ObservableReadValue<Long> secondsElapsed = mSecondsElapsed.getObservableReadValue();

    public static class Builder {
        private Context context;
        private AudioRecord record;
        private int recordTime;
        private Path outputPath;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setRecord(AudioRecord record) {
            this.record = record;
            return this;
        }

        public Builder setRecordTime(int timeInSeconds) {
            this.recordTime = timeInSeconds;
            return this;
        }

        /**
         * A null folder falls back to an Audio folder inside the public Music directory. In both
         * cases the file name is taken from the current time when this is called.
         */
        public Builder setOutputFolder(String folderPath) {
            if (folderPath != null) {
                outputPath = Paths.get(folderPath, getCurrentTimeFilename());
            } else {
                outputPath = Paths.get(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath(),
                        "Audio", getCurrentTimeFilename());
            }
            return this;
        }

        /**
         * Starts the recording thread and opens the file stream. The record must be set, because
         * its channel count and sample rate are passed to the stream.
         */
        public AudioRecordingJob build() throws IOException {
            return new AudioRecordingJob(this);
        }
    }

    /**
     * Prevent HandlerThread being created when unit testing.
     */
    @SuppressWarnings("unused")
    protected AudioRecordingJob() {
        // Leaves every collaborator null, so only code that avoids the thread, recorder and file
        // can run on such an instance.
        super(new File("test.wav"));

        mThread = null;
        mHandler = null;

        mContext = null;
        mRecorder = null;
        mRecordTime = -1;
        mOutputFileStream = null;
    }

    /**
     * A private constructor which initialises various file paths and configurations
     * @throws IOException only when mOutputFileStream fails initialising.
     */
    private AudioRecordingJob(Builder builder) throws IOException {
        super(builder.outputPath);
        // All recorder and file work runs on this thread through mHandler; it quits in
        // finishRecording, or below when the file cannot be opened.
        mThread = new HandlerThread("Audio Recording Thread");
        mThread.start();
        mHandler = new AudioHandler(mThread.getLooper());

        mContext = builder.context;
        mRecorder = builder.record;
        mRecordTime = builder.recordTime;

        try {
            mOutputFileStream = new WAVFileStream(getOutputFilePath(), (short) builder.record.getChannelCount(),
                    builder.record.getSampleRate());
        } catch (IOException e) {
            // Without this, the thread started above would stay alive with no job left to end it.
            mThread.quit();
            throw e;
        }
    }

    @Override
    public void start() {
        // Runs on the recording thread, ahead of the copy message sent below, so recording starts
        // before the first read.
        mHandler.post(() -> {
            if (mRecorder.getState() == AudioRecord.STATE_INITIALIZED) {
                mRecorder.startRecording();
                mStopwatch.start();
            } else {
                Log.w(TAG, "Audio Recorder failed to initialise.");
                // The failure goes first, so the controller drops the job before its finish.
                triggerFailureFlag(new IllegalStateException("Recording failed to initialise."));
                finishRecording();
            }

            // A negative time means manual stop. The delay subtracts the time already recorded, so
            // a resumed job still finishes on total recorded time: with 60 s set and 20 s recorded
            // before a pause, the finish is queued 40000 ms after resuming.
            if (mRecordTime >= 0) {
                mHandler.sendEmptyMessageDelayed(FINISH_MESSAGE,
                        TimeUnit.MILLISECONDS.convert(mRecordTime, TimeUnit.SECONDS)
                                - mStopwatch.elapsed(TimeUnit.MILLISECONDS));
            }
        });

        // Starts the copy loop; each copy schedules the next one, and stopRecording removes the
        // pending one.
        mHandler.sendEmptyMessage(COPY_DATA_MESSAGE);
    }

    /**
     * Sends a message to {@link Handler} to pause the recording.
     */
    public void pauseRecording() {
        mHandler.sendEmptyMessage(PAUSE_MESSAGE);
    }

    /**
     * Resumes recording by invoking the start method.
     */
    public void resumeRecording() {
        // Reruns start, which restarts the recorder and stopwatch, queues the timed finish again
        // with the remaining time, and restarts the copy loop.
        start();
    }

    @Override
    public void requestFinish () {
        mHandler.sendEmptyMessage(FINISH_MESSAGE);
    }

    private void copyDataToFile() {
        try {
            // The read is non-blocking, so the thread never waits. It takes whatever the recorder
            // has buffered, up to the buffer size, and a zero or negative result writes nothing.
            int countOfBytesRead = mRecorder.read(mReadBuffer, 0, mReadBuffer.length, AudioRecord.READ_NON_BLOCKING);
            if (countOfBytesRead > 0) {
                mOutputFileStream.writeRecordedData(mReadBuffer, 0, countOfBytesRead);
            }
            // Reschedules even when called from stopRecording, which removes that message right
            // afterwards.
            mHandler.sendEmptyMessageDelayed(COPY_DATA_MESSAGE, 250);

            // The value is read on the recording thread and posted as a plain value, so the
            // observable is only changed on the main thread.
            long secondsElapsed = mStopwatch.elapsed(TimeUnit.SECONDS);
            mUxHandler.post(() -> mSecondsElapsed.update(secondsElapsed));
        } catch (IOException e) {
            Log.w(TAG, "Exception writing to audio file", e);
            // The loop is not rescheduled after a write failure; the job finishes instead. The
            // final drain in finishRecording may fail again, which is not reported twice.
            if (getFailureInformation() == null) {
                triggerFailureFlag(e);
                finishRecording();
            }
        }
    }

    /**
     * Stops and drains the recorder, closes the file, asks the media scanner to index it, then
     * ends the thread and raises the finished flag. A close failure is only logged, and the flag
     * is still raised.
     */
    private void finishRecording() {
        stopRecording();

        try {
            mOutputFileStream.close();
        } catch (IOException e) {
            Log.w(TAG, "Exception closing audio file", e);
        }

        MediaScannerConnection.scanFile(
                mContext,
                new String[]{getOutputFilePath().toFile().getAbsolutePath()},
                new String[]{"audio/x-wav"},
                null
        );

        // quitSafely still delivers messages that are already due, but drops those due later, such
        // as a pending timed finish.
        mThread.quitSafely();
        triggerFinishedFlag();
    }

    /**
     * Drains and stops the recorder, then cancels the timed finish; start queues it again with the
     * remaining time.
     */
    private void pauseRecordingActual() {
        stopRecording();
        mHandler.removeMessages(FINISH_MESSAGE);
    }

    private void stopRecording() {
        if (mStopwatch.isRunning()) {
            mStopwatch.stop();
        }

        // A recorder that failed to initialise cannot be stopped.
        if (mRecorder.getState() == AudioRecord.STATE_INITIALIZED) {
            mRecorder.stop();
        }
        // Drains what the recorder captured before it stopped, so the end of the take reaches the
        // file.
        copyDataToFile();

        // Removes the copy message that copyDataToFile has just scheduled, ending the loop until
        // start sends a new one.
        mHandler.removeMessages(COPY_DATA_MESSAGE);
    }

    private static String getCurrentTimeFilename() {
        ZonedDateTime nowTime = ZonedDateTime.now();
        // Local time as the year, then zero-padded month, day, hour, minute and second, with an
        // underscore between the date and the time and a .wav suffix. Two jobs set up in the same
        // second get the same name.
        return String.format("%d%02d%02d_%02d%02d%02d.wav",
                nowTime.getYear(),
                nowTime.getMonthValue(),
                nowTime.getDayOfMonth(),
                nowTime.getHour(),
                nowTime.getMinute(),
                nowTime.getSecond());
    }

    /**
     * Dispatches queued messages on the recording thread and ignores codes it does not know.
     */
    private class AudioHandler extends Handler {
        AudioHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FINISH_MESSAGE:
                    finishRecording();
                    break;
                case PAUSE_MESSAGE:
                    pauseRecordingActual();
                    break;
                case COPY_DATA_MESSAGE:
                    copyDataToFile();
                    break;
            }
        }
    }
}
