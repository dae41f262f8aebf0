/*
 * Turns the extras of a launching Intent into starting settings for the recorder. The static
 * parseIntentForInfo builds a one-shot processor and reads each setting; the quality and
 * record-time extras are indexes into resource arrays rather than raw values. When an extra is
 * absent and addDefaults is false, that setting comes back null; with addDefaults, built-in
 * default indexes are used instead. An out-of-range index falls back to the first entry of its
 * list.
 */
package com.dorritix.audiorecorder;

import android.content.Context;
import android.content.Intent;

import java.util.LinkedList;
import java.util.List;

public class IntentProcessor {
    private static final String EXTRA_QUALITY = "com.dorritix.audio.extra.quality";
    private static final String EXTRA_CHANNELS = "com.dorritix.audio.extra.channels";
    private static final String EXTRA_RECORDING_TIME = "com.dorritix.audio.extra.record_time";

    public static IntentInformation parseIntentForInfo(Context activityContext, Intent activityIntent, boolean addDefaults) {
        return new IntentProcessor(activityContext, activityIntent, addDefaults).getInfo();
    }

    private final Context mContext;
    private final Intent mIntent;
    private final boolean mAddDefaults;

    private IntentProcessor(Context context, Intent intent, boolean addDefaults) {
        mContext = context;
        mIntent = intent;
        mAddDefaults = addDefaults;
    }

    private IntentInformation getInfo() {
        return new IntentInformation(
                getInitialSampleRate(),
                getInitialChannelsSetting(),
                getInitialRecordTime(),
                shouldReturnOnResult());
    }

    /**
     * Default index 1 picks the second entry of audio_quality_sample_rates; a negative or
     * too-large index picks the first.
     */
    private Integer getInitialSampleRate() {
        if (mIntent.hasExtra(EXTRA_QUALITY) || mAddDefaults) {
            int[] supportedSampleRates = mContext.getResources().getIntArray(R.array.audio_quality_sample_rates);
            int sampleRateIndex = mIntent.getIntExtra(EXTRA_QUALITY, 1);
            if (sampleRateIndex >= 0 && sampleRateIndex < supportedSampleRates.length) {
                return supportedSampleRates[sampleRateIndex];
            } else {
                return supportedSampleRates[0];
            }
        }
        return null;
    }

    /**
     * Only the value 1 means MONO; the default 2 or any other number gives STEREO.
     */
    private AudioRecorderModel.Channels getInitialChannelsSetting() {
        return (mIntent.hasExtra(EXTRA_CHANNELS) || mAddDefaults)
                ? mIntent.getIntExtra(EXTRA_CHANNELS, 2) != 1 ? AudioRecorderModel.Channels.STEREO : AudioRecorderModel.Channels.MONO
                : null;
    }

    /**
     * Builds one list of durations in seconds: -1 at index 0, then record_times_seconds, then
     * record_times_minutes times 60. For example seconds {30} and minutes {1, 5} give [-1, 30, 60,
     * 300], so index 2 yields 60; the default index 0 and any out-of-range index yield -1.
     */
    private Integer getInitialRecordTime() {
        if (mIntent.hasExtra(EXTRA_RECORDING_TIME) || mAddDefaults) {
            int timeIndex = mIntent.getIntExtra(EXTRA_RECORDING_TIME, 0);
            List<Integer> timesSupported = new LinkedList<>();

            timesSupported.add(-1);

            for (int i : mContext.getResources().getIntArray(R.array.record_times_seconds)) {
                timesSupported.add(i);
            }
            for (int i : mContext.getResources().getIntArray(R.array.record_times_minutes)) {
                timesSupported.add(i * 60);
            }

            if (timeIndex >= 0 && timeIndex < timesSupported.size()) {
                return timesSupported.get(timeIndex);
            } else {
                return timesSupported.get(0);
            }
        } else {
            return null;
        }
    }

    /**
     * True for every action except ACTION_MAIN, compared ignoring case; a null action also gives
     * true.
     */
    private boolean shouldReturnOnResult() {
        return !Intent.ACTION_MAIN.equalsIgnoreCase(mIntent.getAction());
    }

    /**
     * Immutable result; a null field means the setting was not given and no default was asked for.
     */
    public static class IntentInformation {
        private final Integer mInitialSampleRateSetting;
        private final AudioRecorderModel.Channels mInitialChannelSetting;
        private final Integer mInitialRecordLength;
        private final boolean mReturnOnResult;

        private IntentInformation(Integer initialSampleRateSetting,
                                  AudioRecorderModel.Channels initialChannelSetting,
                                  Integer initialRecordLength, boolean returnOnResult) {
            mInitialSampleRateSetting = initialSampleRateSetting;
            mInitialChannelSetting = initialChannelSetting;
            mInitialRecordLength = initialRecordLength;
            mReturnOnResult = returnOnResult;
        }

        public Integer getInitialSampleRateSetting() {
            return mInitialSampleRateSetting;
        }

        public AudioRecorderModel.Channels getInitialChannelSetting() {
            return mInitialChannelSetting;
        }

        public Integer getInitialRecordLength() {
            return mInitialRecordLength;
        }

        public boolean isReturnOnResult() {
            return mReturnOnResult;
        }
    }
}
