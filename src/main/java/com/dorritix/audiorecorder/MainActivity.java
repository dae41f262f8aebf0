/*
 * Runs the recorder screen: it parses the launching intent for sample rate, channel and length
 * settings, builds the model and controller, and hangs the command-bar actions, options and views
 * off the model's observable values. Changes in recording status swap which actions are visible,
 * along with the image, ripple and screen-on flag. While idle, a main-looper message polls free
 * storage to show remaining minutes and to block recording when storage is full. When the activity
 * was launched for a result, a finished recording is returned as a FileProvider Uri and the
 * activity finishes.
 */
package com.dorritix.audiorecorder;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.core.realwear.sdk.util.StorageUtils;
import com.dorritix.audiorecorder.options.AudioChannelOptions;
import com.dorritix.audiorecorder.options.AudioQualityOptions;
import com.dorritix.audiorecorder.options.RecordTimeOptions;
import com.dorritix.audiorecorder.views.ElapsedTimeDisplay;
import com.dorritix.audiorecorder.views.PreviewView;
import com.dorritix.audiorecorder.views.RippleBackground;
import com.dorritix.audiorecorder.views.ThemedImageView;
import com.dorritix.internal.utils.Functional;
import com.dorritix.view.commandbar.Action;
import com.dorritix.view.commandbar.CommandBar;
import com.dorritix.view.styles.StyledActivity;

import java.io.File;
import java.util.function.Consumer;

public class MainActivity extends StyledActivity {

    private static final int MESSAGE_UPDATE_TIME = 1200;
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Runs on the main looper so the callback can touch views; each MESSAGE_UPDATE_TIME re-posts
     * itself every 10 seconds until recording starts and removes it, or the screen is destroyed.
     */
    private final Handler mMessageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A check posted by a recording that ended after onDestroy neither runs nor re-posts.
            if (msg.what == MESSAGE_UPDATE_TIME && !isDestroyed()) {
                updateRemainingRecordTime();
                mMessageHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE_TIME, 10000);
            }
        }
    };
    /**
     * Estimated minutes of storage below which the remaining-time text is shown.
     */
    public static final int LOW_SPACE_MINUTES = 10;

    private AudioRecorderModel mModel;
    private AudioRecorderController mController;
    private ThemedImageView mDisplayImage;
    private RippleBackground mRippleBackground;
    private TextView mRemainingTimeDisplay;

    private CommandBar mCommandBar;
    private Action mActionStart, mActionStop, mActionPause, mActionResume;
    /**
     * When true, a finished recording is sent back to the caller as the activity result and the
     * activity closes.
     */
    private boolean mReturnOnFinish;
    /**
     * Kept so that updateElapsedTimeDisplay can unsubscribe the previous listener before adding a
     * new one; without it, one more listener would pile up on every record-time change.
     */
    private Consumer<Long> mElapsedTimeListener;
    private ElapsedTimeDisplay mElapsedTimeDisplay;


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Settings from a new intent go through runIfParameterNotNull, while onCreate passes all
        // three values to the controller directly.
        final IntentProcessor.IntentInformation intentInformation =
                IntentProcessor.parseIntentForInfo(this, getIntent(), false);
        Functional.runIfParameterNotNull(
                mController::setSampleRate, intentInformation.getInitialSampleRateSetting());
        Functional.runIfParameterNotNull(
                mController::setAudioChannels, intentInformation.getInitialChannelSetting());
        Functional.runIfParameterNotNull(
                mController::setRecordingTime, intentInformation.getInitialRecordLength());
        mReturnOnFinish = intentInformation.isReturnOnResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The model comes first because the controller and every listener below read from it.
        mModel = new AudioRecorderModel(getResources());
        mController = new AudioRecorderController(mModel, this);
        final IntentProcessor.IntentInformation intentInformation =
                IntentProcessor.parseIntentForInfo(this, getIntent(), true);

        // These settings are applied before any of this activity's listeners are registered.
        mController.setSampleRate(intentInformation.getInitialSampleRateSetting());
        mController.setAudioChannels(intentInformation.getInitialChannelSetting());
        mController.setRecordingTime(intentInformation.getInitialRecordLength());
        mReturnOnFinish = intentInformation.isReturnOnResult();

        mDisplayImage = findViewById(R.id.display_image);
        mRippleBackground = findViewById(R.id.ripple);
        mElapsedTimeDisplay = findViewById(R.id.elapsed_time);
        PreviewView preview = findViewById(R.id.preview);
        mRemainingTimeDisplay = findViewById(R.id.remaining_space);

        mCommandBar = findViewById(R.id.command_bar);
        // All four actions are added here; the status callbacks decide which ones are visible at
        // any moment.
        mCommandBar.setShouldRegisterCommands(true);
        mActionStart = new Action(mController::startRecording, getString(R.string.start_recording));
        mActionStop = new Action(mController::stopRecording, getString(R.string.stop_recording));
        mActionPause = new Action(mController::pauseRecording, getString(R.string.pause_recording));
        mActionResume = new Action(mController::resumeRecording, getString(R.string.resume_recording));
        mCommandBar.addAction(mActionStart, mActionStop, mActionPause, mActionResume);

        // Each status maps to exactly one UI method; there is no default branch, so any other
        // status value changes nothing on screen.
        mModel.status.addListener(newStatus -> {
            switch (newStatus) {
                case NOT_RECORDING:
                    onRecordingStopped();
                    break;
                case RECORDING:
                    onRecordingStarted();
                    break;
                case PAUSED:
                    onRecordingPaused();
            }
        });

        AudioChannelOptions.addAudioChannelOptions(this, mCommandBar, mController, mModel);
        AudioQualityOptions.addAudioQualityOptions(this, mCommandBar, mController, mModel);
        RecordTimeOptions.addRecordTimeOptions(this, mCommandBar, mController, mModel);

        // Both permissions are requested if either is missing; onRequestPermissionsResult finishes
        // the screen on any denial and does not check the request code 0.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 0);
        }

        updateElapsedTimeDisplay();

        mModel.errorFlag.addListener(this::onError);
        // Both listeners fire on the same flag: the preview appears, and the result may be
        // returned, which ends the activity.
        mModel.finishedFlag.addListener(preview::showMe);
        mModel.finishedFlag.addListener(this::finishIfInvokedForResult);
        preview.setOnClickListener(v -> openLastRecordedFile());

        // The bytes-per-second rate is the divisor in the remaining-time estimate, so any change
        // in quality or channels recomputes it.
        mModel.bytesPerSecondRate.addListener((unused) -> updateRemainingRecordTime(), true);
        // updateElapsedTimeDisplay has to run again here because its listener captures whether it
        // counts down at the time it subscribes.
        mModel.recordTimeInSeconds.addListener(unused -> {
            updateRemainingRecordTime();
            updateElapsedTimeDisplay();
        });

        // Called directly so the idle layout is set up and the first storage check is scheduled
        // one second out.
        onRecordingStopped();
    }

    private void openLastRecordedFile() {
        final String file = mModel.getLastRecordedFile();
        if (file == null) {
            // This shouldn't happen, but log anyway in case it does
            Log.d(TAG, "Warning, this should not have happened", new Exception());
        } else {
            // The authority is the package name plus ".provider", which must match the manifest's
            // FileProvider entry or this call throws.
            final Uri fileUri = FileProvider.getUriForFile(MainActivity.this,
                    getApplicationContext().getPackageName() + ".provider",
                    new File(file));
            final Intent previewIntent = new Intent(Intent.ACTION_VIEW);
            previewIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // NEW_TASK is needed because the viewer is started from the application context, not
            // from the activity; the read grant lets the viewer open the content Uri.
            previewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            previewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            previewIntent.setDataAndType(fileUri, "audio/wav");
            previewIntent.putExtra("show_delete", true);
            getApplicationContext().startActivity(previewIntent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCommandBar.onResume();
    }

    @Override
    protected void onPause() {
        // Leaving the screen always stops any recording in progress.
        mController.stopRecording();
        mCommandBar.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending storage check so that none is queued against a destroyed activity.
        mMessageHandler.removeMessages(MESSAGE_UPDATE_TIME);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as from an interrupted request, leaves the screen open.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }

    private void onRecordingStarted() {
        // The screen stays awake while recording or paused; only onRecordingStopped clears the
        // flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mCommandBar.showAction(mActionPause);
        mCommandBar.hideAction(mActionStart, mActionResume);
        // Stop appears only for untimed recordings, where recordTimeInSeconds is negative; a timed
        // recording offers pause but no stop.
        mCommandBar.setActionVisible(shouldShowStopRecording(), mActionStop);

        mDisplayImage.setThemingEnabled(false);
        mDisplayImage.setImageDrawable(getDrawable(R.drawable.ic_audio_recording));
        mRippleBackground.startRippleAnimation();

        mElapsedTimeDisplay.setVisibility(View.VISIBLE);

        // Storage polling runs only while idle; onRecordingStopped posts it again.
        mMessageHandler.removeMessages(MESSAGE_UPDATE_TIME);
    }

    private void onRecordingStopped() {
        mCommandBar.showAction(mActionStart);
        mCommandBar.hideAction(mActionStop, mActionPause, mActionResume);

        mDisplayImage.setThemingEnabled(true);
        mDisplayImage.setImageDrawable(getDrawable(R.drawable.ic_audio));
        mRippleBackground.stopRippleAnimation();

        mElapsedTimeDisplay.setVisibility(View.INVISIBLE);

        updateRemainingRecordTime();
        // The first check runs after 1 second, and after that the handler re-posts itself every 10
        // seconds.
        mMessageHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE_TIME, 1000);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void onRecordingPaused() {
        mCommandBar.showAction(mActionResume);
        mCommandBar.hideAction(mActionStart, mActionPause);
        mCommandBar.setActionVisible(shouldShowStopRecording(), mActionStop);

        mDisplayImage.setThemingEnabled(true);
        mDisplayImage.setImageDrawable(getDrawable(R.drawable.ic_audio_pause));
        mRippleBackground.pauseRippleAnimation();
    }

    /**
     * A negative record time means no fixed length.
     */
    private boolean shouldShowStopRecording() {
        return mModel.recordTimeInSeconds.get() < 0;
    }

    private void onError() {
        Toast.makeText(this, mModel.getErrorMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * Math.round returns an int here only because the quotient is a float. For example, 50,000,000
     * bytes at 88,200 bytes/s is 566.9 s, or 9.45 minutes, which rounds to 9. That is below 10, so
     * the text shows 9 minutes.
     */
    private void updateRemainingRecordTime() {
        final long availableSpace = StorageUtils.getAvailableSpace(this);
        final int minutesLeft = Math.round(
                availableSpace / mModel.bytesPerSecondRate.get() / 60);

        if (minutesLeft < LOW_SPACE_MINUTES) {
            mRemainingTimeDisplay.setText(getResources().getQuantityString(
                    R.plurals.approximate_time_remaining, minutesLeft, minutesLeft));
            mRemainingTimeDisplay.setVisibility(View.VISIBLE);
        } else {
            mRemainingTimeDisplay.setVisibility(View.INVISIBLE);
        }
        // With no space at all, recording is stopped and Start is hidden. Otherwise Start comes
        // back only when idle, so it never appears during a recording or a pause.
        if (!isThereSpaceRemaining()) {
            mController.stopRecording();
            mCommandBar.hideAction(mActionStart);
        } else if (mModel.status.get() == AudioRecorderModel.Status.NOT_RECORDING) {
            mCommandBar.showAction(mActionStart);
        }
    }

    private boolean isThereSpaceRemaining() {
        return StorageUtils.getAvailableSpace(this) > 0;
    }

    private void finishIfInvokedForResult() {

        // Does nothing unless the activity was launched for a result and a file was actually
        // recorded.
        if (!mReturnOnFinish || mModel.getLastRecordedFile() == null) {
            return;
        }

        // The reply reuses the launching action and carries the Uri both as data and as
        // EXTRA_OUTPUT, with a read grant so the caller can open it.
        final Intent intent = new Intent(getIntent().getAction());
        final Uri fileUri = FileProvider.getUriForFile(MainActivity.this,
                getPackageName() + ".provider",
                new File(mModel.getLastRecordedFile()));
        intent.setDataAndType(fileUri, "audio/wav");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The caller receives RESULT_FIRST_USER, not RESULT_OK, alongside the intent.
        setResult(Activity.RESULT_FIRST_USER, intent);
        finish();
    }

    private void updateElapsedTimeDisplay() {
        // A record time of 0 or more means a fixed length, so the display counts down from it; a
        // negative one counts up from 0.
        final boolean countingDown = mModel.recordTimeInSeconds.get() >= 0;
        if (countingDown) {
            mElapsedTimeDisplay.setElapsedTimeInSeconds(mModel.recordTimeInSeconds.get());
        } else {
            mElapsedTimeDisplay.setElapsedTimeInSeconds(0);
        }
        if (mElapsedTimeListener != null) {
            mModel.secondsRecorded.removeListener(mElapsedTimeListener);
        }
        mElapsedTimeListener = mModel.secondsRecorded.addListener(seconds -> {
            if (countingDown) {
                mElapsedTimeDisplay.setElapsedTimeInSeconds(
                        mModel.recordTimeInSeconds.get() - seconds.intValue());
            } else {
                mElapsedTimeDisplay.setElapsedTimeInSeconds(seconds.intValue());
            }
        });
    }
}
