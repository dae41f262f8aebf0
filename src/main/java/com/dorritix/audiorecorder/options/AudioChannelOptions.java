/*
 * Adds one command bar action that switches recording between mono and stereo. A tap asks the
 * controller to change the channels. The model's channel count listener then refreshes the
 * action's state text, and the model's status listener shows the action only while not recording.
 */
package com.dorritix.audiorecorder.options;

import android.content.Context;

import com.dorritix.audiorecorder.AudioRecorderController;
import com.dorritix.audiorecorder.AudioRecorderModel;
import com.dorritix.audiorecorder.R;
import com.dorritix.view.commandbar.Action;
import com.dorritix.view.commandbar.CommandBar;

/**
 * Class responsible for setting channel options.
 * TODO: Add unit tests.
 */
public class AudioChannelOptions {

    private final Context mContext;
    private final AudioRecorderController mController;
    private final AudioRecorderModel mModel;
    private final String mUnknownValueString;
    private final String mMonoString;
    private final String mStereoString;

    /**
     * Entry point. The instance stays reachable only through the action and listeners it
     * registers.
     */
    public static void addAudioChannelOptions(Context context, CommandBar commandBar,
                                              AudioRecorderController controller,
                                              AudioRecorderModel model) {
        new AudioChannelOptions(context, controller, model).addOptionsTo(commandBar);
    }

    private AudioChannelOptions(Context context, AudioRecorderController controller,
                                AudioRecorderModel model) {
        mContext = context;
        mController = controller;
        mModel = model;

        // Labels are resolved once from resources, and the listener reuses them on every change.
        mUnknownValueString = mContext.getString(R.string.warning_unknown);
        mMonoString = mContext.getString(R.string.audio_channel_mono);
        mStereoString = mContext.getString(R.string.audio_channel_stereo);
    }


    private void addOptionsTo(CommandBar commandBar) {
        Action mainAction = new Action(
                this::toggleChannelOption,
                mContext.getString(R.string.audio_channel_option),
                mContext.getDrawable(R.drawable.ic_audio)
        );

        commandBar.addAction(mainAction, false);

        mModel.channelCount.addListener(channels -> {
            commandBar.setStateText(mainAction, getStateTextFromChannels(channels));
        }, true);

        mModel.status.addListener(status -> {
            commandBar.setActionVisible(status == AudioRecorderModel.Status.NOT_RECORDING, mainAction);
        });
    }

    /**
     * Any channel value other than mono or stereo shows the shared unknown-value label.
     */
    private String getStateTextFromChannels(AudioRecorderModel.Channels channels) {
        switch(channels) {
            case MONO:
                return mMonoString;
            case STEREO:
                return mStereoString;
            default:
                return mUnknownValueString;
        }
    }

    /**
     * Stereo becomes mono, while mono and any other value become stereo. The tap only asks the
     * controller; the label changes when the model reports the new count.
     */
    private void toggleChannelOption() {
        switch (mModel.channelCount.get()) {
            case STEREO:
                mController.setAudioChannels(AudioRecorderModel.Channels.MONO);
                break;
            case MONO:
            default:
                mController.setAudioChannels(AudioRecorderModel.Channels.STEREO);
                break;
        }
    }
}
