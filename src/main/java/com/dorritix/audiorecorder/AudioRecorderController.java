/*
 * Runs at most one recording job at a time and keeps AudioRecorderModel in step with it.
 * startRecording reads sample rate, channels and record time from the model, takes an optional
 * output folder from a JSON config file, builds an AudioRecordingJob and subscribes to its
 * failure, finished and elapsed-seconds values. mCurrentRecording is the shared state: set on
 * start, used by pause, resume and stop, and cleared by the failure or finished listener, so a new
 * start is ignored until one of those fires. The setters only change the model, and a job reads
 * those values at its next start.
 */
package com.dorritix.audiorecorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import com.core.realwear.sdk.util.StorageUtils;
import com.dorritix.audiorecorder.audiorecording.AudioRecordingJob;
import com.dorritix.internal.utils.FileUtils;
import com.dorritix.internal.utils.Functional;

import java.io.File;
import java.io.IOException;
import java.util.function.Supplier;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioRecorderController {
    private static final String TAG = AudioRecorderController.class.getSimpleName();
    private final AudioRecorderModel mModel;
    private final Context mContext;
    /**
     * Source of job builders; the public constructor passes AudioRecordingJob.Builder::new, while
     * the package-private one accepts any other source.
     */
    private final Supplier<AudioRecordingJob.Builder> mBuilderSupplier;

    private AudioRecordingJob mCurrentRecording = null;

    AudioRecorderController(AudioRecorderModel myModel,
                            Context context,
                            Supplier<AudioRecordingJob.Builder> builderSupplier) {
        mModel = myModel;
        mContext = context;
        mBuilderSupplier = builderSupplier;
    }

    public AudioRecorderController(AudioRecorderModel myModel,
                                   Context context) {
        this(myModel, context, AudioRecordingJob.Builder::new);
    }

    public void startRecording() {
        if (mCurrentRecording == null) {
            try {
                // Status is set before setup so the catch block below can put it back to
                // NOT_RECORDING if setup throws.
                mModel.setStatus(AudioRecorderModel.Status.RECORDING);
                // Locate the file path from the config file
                File configFile = new File(Environment.getExternalStorageDirectory(),
                        String.format(CONFIG_FILE_LOCATION, mContext.getPackageName()));
                // With no config file, or one whose audiofolder field cannot be read, the folder
                // stays null and that null is handed to the builder.
                String outputFolderPath = null;
                if (configFile.exists()) {
                    // If we have a config file, check if there is a specific location for the file
                    File outputFolder = getAudioFolderFromConfig(mContext, configFile);
                    outputFolderPath = outputFolder != null ? outputFolder.getAbsolutePath() : null;
                }

                mCurrentRecording = mBuilderSupplier.get()
                        .setContext(mContext)
                        .setRecord(createAudioRecordObject())
                        .setRecordTime(mModel.recordTimeInSeconds.get())
                        .setOutputFolder(outputFolderPath)
                        .build();
                // On failure the model gets the job's failure information, status returns to
                // NOT_RECORDING and the job reference is dropped, which lets startRecording run
                // again.
                mCurrentRecording.failureFlag.addListener(() -> {
                    mModel.failureDetected(mCurrentRecording.getFailureInformation());
                    mModel.setStatus(AudioRecorderModel.Status.NOT_RECORDING);
                    mCurrentRecording = null;
                });
                mCurrentRecording.finishedFlag.addListener(this::onJobFinished);
                mCurrentRecording.secondsElapsed.addListener(mModel::updateTimeRecorded, true);
                mCurrentRecording.start();
            } catch (IOException e) {
                Log.w(TAG, "Failed to setup recording job", e);
                mModel.failureDetected(e);
                mModel.setStatus(AudioRecorderModel.Status.NOT_RECORDING);
            }
        }
    }

    /**
     * Pause and resume do nothing without a live job; otherwise the model status follows the call.
     */
    public void pauseRecording() {
        if (mCurrentRecording != null) {
            mCurrentRecording.pauseRecording();
            mModel.setStatus(AudioRecorderModel.Status.PAUSED);
        }
    }

    public void resumeRecording() {
        if (mCurrentRecording != null) {
            mCurrentRecording.resumeRecording();
            mModel.setStatus(AudioRecorderModel.Status.RECORDING);
        }
    }

    /**
     * Stopping only asks the job to finish; status and the job reference are reset later, when the
     * finished flag fires onJobFinished.
     */
    public void stopRecording() {
        Functional.runIfParameterNotNull(AudioRecordingJob::requestFinish, mCurrentRecording);
    }

    public void setSampleRate(int sampleRate) {
        mModel.setSampleRate(sampleRate);
    }

    public void setAudioChannels(AudioRecorderModel.Channels channels) {
        mModel.setChannels(channels);
    }

    public void setRecordingTime(int timeInSeconds) {
        mModel.setRecordTimeInSeconds(timeInSeconds);
    }

    /**
     * The null check skips the report when the failure listener has already cleared the job; the
     * output path is read before the reference is dropped.
     */
    private void onJobFinished() {
        if (mCurrentRecording != null) {
            mModel.reportFinished(mCurrentRecording.getOutputFilePath().toString());
            mModel.setStatus(AudioRecorderModel.Status.NOT_RECORDING);
            mCurrentRecording = null;
        }
    }

    /**
     * 2^20 bytes, passed to AudioRecord as its buffer size.
     */
    private static final int AUDIO_BUFFER_SIZE = 1048576;

    /**
     * Records from the microphone as 16-bit PCM with the model's current sample rate and channel
     * mask, e.g. 16000 Hz stereo with the model defaults.
     */
    private AudioRecord createAudioRecordObject() {
        return new AudioRecord(MediaRecorder.AudioSource.MIC,
                mModel.sampleRate.get(),
                mModel.channelCount.get().getChannelsFlag(),
                AudioFormat.ENCODING_PCM_16BIT,
                AUDIO_BUFFER_SIZE);
    }

    /** File and JSON Handling Section */
    private static final String CONFIG_FILE_LOCATION = "dorritix/%s/config/config.json";

    /**
     * Parses the whole config file as JSON and takes its audiofolder string: a path starting with
     * / is used as is, anything else is resolved under StorageUtils' external storage directory,
     * so "rec" becomes that directory plus /rec. Bad JSON or a missing field both raise
     * JSONException, which is logged and turned into null.
     */
    private static File getAudioFolderFromConfig(Context context, File configFile) {
        final String FIELD_AUDIO_FOLDER = "audiofolder";
        try {
            JSONObject jsonObject = new JSONObject(FileUtils.readWholeFile(configFile));
            String audioFolderPath = jsonObject.getString(FIELD_AUDIO_FOLDER);
            if (audioFolderPath.startsWith("/")) {
                return new File(audioFolderPath);
            } else {
                return new File(StorageUtils.getExternalStorageDirectory(context), audioFolderPath);
            }
        } catch (JSONException e) {
            Log.w(TAG, "Could not parse config file: " + configFile.getAbsolutePath(), e);
            return null;
        }
    }
}
