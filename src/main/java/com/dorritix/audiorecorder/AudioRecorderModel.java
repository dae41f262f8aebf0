/*
 * Holds the recorder's settings and state as observable values: each private write view has a
 * public read-only value beside it, and the setters are package-private, so only classes in this
 * package can change them. Errors and finished recordings are reported as a flag trigger paired
 * with a string that listeners fetch through getErrorMessage or getLastRecordedFile. The
 * bytes-per-second rate is derived from sample rate and channel count and recomputed whenever
 * either changes.
 */
package com.dorritix.audiorecorder;

import android.content.res.Resources;
import android.media.AudioFormat;

import com.dorritix.internal.utils.FlagView;
import com.dorritix.internal.utils.FlagWriteView;
import com.dorritix.internal.utils.ObservableReadValue;
import com.dorritix.internal.utils.ObservableWriteView;

import java.nio.file.NoSuchFileException;

public class AudioRecorderModel {
    private final ObservableWriteView<Status> mStatus = new ObservableWriteView<>(Status.NOT_RECORDING);
    public final ObservableReadValue<Status> status = mStatus.getObservableReadValue();

    public enum Status {
        NOT_RECORDING,
        RECORDING,
        PAUSED
    }

    private final ObservableWriteView<Integer> mSampleRate = new ObservableWriteView<>(16000);
    public final ObservableReadValue<Integer> sampleRate = mSampleRate.getObservableReadValue();

    private final ObservableWriteView<Integer> mRecordTimeInSeconds = new ObservableWriteView<>(10);
    public final ObservableReadValue<Integer> recordTimeInSeconds = mRecordTimeInSeconds.getObservableReadValue();

    private final ObservableWriteView<Channels> mChannelCount = new ObservableWriteView<>(Channels.STEREO);
    public final ObservableReadValue<Channels> channelCount = mChannelCount.getObservableReadValue();

    private final ObservableWriteView<Long> mSecondsRecorded = new ObservableWriteView<>(0L);
    public final ObservableReadValue<Long> secondsRecorded = mSecondsRecorded.getObservableReadValue();

    private final FlagWriteView mErrorFlag = new FlagWriteView();
    private String mErrorText; // This is the pair to the errorFlag
    public final FlagView errorFlag = mErrorFlag.getView();

    private final FlagWriteView mFinishedFlag = new FlagWriteView();
    private String mLastRecordedFile; // This is the pair to the finishedFlag
    public final FlagView finishedFlag = mFinishedFlag.getView();

    /**
     * Created without an initial value; filled by updateBytesPerSecondRate from the listeners
     * registered in the constructor.
     */
    private final ObservableWriteView<Integer> mBytesPerSecondRate = new ObservableWriteView<>();
    public final ObservableReadValue<Integer> bytesPerSecondRate = mBytesPerSecondRate.getObservableReadValue();

    private final Resources mResources;

    AudioRecorderModel(Resources resources) {
        mResources = resources;
        sampleRate.addListener((sampleRate) -> updateBytesPerSecondRate());
        channelCount.addListener((channelCount) -> updateBytesPerSecondRate(), true);
    }

    private void updateBytesPerSecondRate() {
        // Two bytes per sample per channel, e.g. 16000 Hz stereo gives 16000 × 2 × 2 = 64000 bytes
        // per second, and mono gives 32000.
        mBytesPerSecondRate.update(sampleRate.get() * channelCount.get().getNumberOfChannels() * 2); /* Assuming 16 bit PCM */
    }

    /** Update Methods */
    void setStatus(Status newStatus) {
        mStatus.update(newStatus);
    }

    void setSampleRate(int sampleRate) {
        mSampleRate.update(sampleRate);
    }

    void setRecordTimeInSeconds(int time) {
        mRecordTimeInSeconds.update(time);
    }

    void setChannels(Channels channels) {
        mChannelCount.update(channels);
    }

    void updateTimeRecorded(Long recordedTime) {
        mSecondsRecorded.update(recordedTime);
    }

    /**
     * The text is stored before the flag triggers so listeners read the new message. Null clears
     * the text but still triggers; a NoSuchFileException is wrapped in the localized
     * error_failed_to_open_file string with the exception's message, and anything else uses its
     * own localized message.
     */
    void failureDetected(Throwable failureInformation) {
        if (failureInformation == null) {
            mErrorText = null;
        } else if (failureInformation instanceof NoSuchFileException) {
            mErrorText = mResources.getString(R.string.error_failed_to_open_file, failureInformation.getLocalizedMessage());
        } else {
            mErrorText = failureInformation.getLocalizedMessage();
        }
        mErrorFlag.trigger();
    }

    /**
     * Same order as failureDetected: the path is stored first, then the flag triggers.
     */
    void reportFinished(String newFile) {
        mLastRecordedFile = newFile;
        mFinishedFlag.trigger();
    }

    public String getErrorMessage() {
        return mErrorText;
    }

    public String getLastRecordedFile() {
        return mLastRecordedFile;
    }

    /**
     * Each entry pairs the AudioFormat input channel mask used to build AudioRecord with the
     * channel count used for the byte rate.
     */
    public enum Channels {
        MONO(
                AudioFormat.CHANNEL_IN_MONO,
                1
        ),
        STEREO(
                AudioFormat.CHANNEL_IN_STEREO,
                2
        );
        private final int mChannelsFlag;
        private final int mNumberOfChannels;

        Channels(int channelsFlag, int numberOfChannels) {
            mChannelsFlag = channelsFlag;
            mNumberOfChannels = numberOfChannels;
        }

        public int getChannelsFlag() {
            return mChannelsFlag;
        }

        public int getNumberOfChannels() {
            return mNumberOfChannels;
        }
    }
}
