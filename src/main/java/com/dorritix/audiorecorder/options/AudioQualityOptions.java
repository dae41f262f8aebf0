/*
 * Adds a command bar action with one sub-action for each sample rate listed in resources. The
 * constructor pairs three parallel resource arrays by index into two maps keyed by sample rate:
 * one holds the sub-action labels and the other the state text. A sub-action calls the controller.
 * The model's sample rate listener then refreshes the state text, and the status listener shows
 * the action only while not recording.
 */
package com.dorritix.audiorecorder.options;

import android.content.Context;
import android.util.Pair;

import com.dorritix.audiorecorder.AudioRecorderController;
import com.dorritix.audiorecorder.AudioRecorderModel;
import com.dorritix.audiorecorder.R;
import com.dorritix.view.commandbar.Action;
import com.dorritix.view.commandbar.CommandBar;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Class that handles audio quality or sample rate selection.
 * TODO: Add unit tests.
 */
public class AudioQualityOptions {

    private final Context mContext;
    private final AudioRecorderController mController;
    private final AudioRecorderModel mModel;

    private final String mUnknownValueString;
    private final Map<Integer, String> mSampleRateToCommandMap;
    private final Map<Integer, String> mSampleRateToStateMap;

    public static void addAudioQualityOptions(Context context, CommandBar commandBar,
                                              AudioRecorderController controller,
                                              AudioRecorderModel model) {
        new AudioQualityOptions(context, controller, model).addOptionsTo(commandBar);
    }

    private AudioQualityOptions(Context context, AudioRecorderController controller,
                                AudioRecorderModel model) {
        mContext = context;
        mController = controller;
        mModel = model;

        mUnknownValueString = mContext.getString(R.string.warning_unknown);

        String[] optionCommands = mContext.getResources().getStringArray(R.array.audio_quality_options_text);
        int[] optionSampleRates = mContext.getResources().getIntArray(R.array.audio_quality_sample_rates);
        String[] optionStates = mContext.getResources().getStringArray(R.array.audio_quality_states_text);
        // The three arrays must line up by index. The states array sets the loop bound, and sample
        // rates and commands are indexed by it, so a shorter array throws. Each state entry is a
        // format string filled with the command text and the rate in whole kilohertz; integer
        // division turns 44100 into 44.
        for (int i = 0; i < optionStates.length; i++) {
            int sampleRateInKhz = optionSampleRates[i] / 1000;
            optionStates[i] = String.format(optionStates[i], optionCommands[i], sampleRateInKhz);
        }

        // Collectors.toMap throws IllegalStateException on a duplicate key, so each sample rate
        // may appear only once in the resource array.
        mSampleRateToCommandMap = Collections.unmodifiableMap(IntStream.range(0, optionCommands.length)
                .mapToObj(index -> Pair.create(optionSampleRates[index], optionCommands[index]))
                .collect(Collectors.toMap(pair -> pair.first, pair -> pair.second)));

        mSampleRateToStateMap = Collections.unmodifiableMap(IntStream.range(0, optionCommands.length)
                .mapToObj(index -> Pair.create(optionSampleRates[index], optionStates[index]))
                .collect(Collectors.toMap(pair -> pair.first, pair -> pair.second)));
    }


    private void addOptionsTo(CommandBar commandBar) {
        String qualityOptionText = mContext.getString(R.string.audio_quality_option);
        // The map's keys have no set order, so they are copied and sorted to list the sub-actions
        // from lowest to highest rate.
        List<Integer> orderedSampleRates = new LinkedList<>(mSampleRateToCommandMap.keySet());
        orderedSampleRates.sort(Integer::compare);
        List<Action> sampleRateActions = orderedSampleRates.stream()
                .map(this::createSubAction)
                .collect(Collectors.toList());

        Action mainAction = Action.createSubActionBarAction(qualityOptionText, qualityOptionText,
                mContext.getDrawable(R.drawable.ic_audio), sampleRateActions);
        commandBar.addAction(mainAction, false);

        mModel.sampleRate.addListener(sampleRate -> {
            commandBar.setStateText(mainAction, getStateTextFromSampleRate(sampleRate));
        }, true);

        mModel.status.addListener(status -> {
            commandBar.setActionVisible(status == AudioRecorderModel.Status.NOT_RECORDING, mainAction);
        });
    }

    /**
     * Each sub-action captures its own rate and passes it to the controller; the resulting model
     * change drives the state text.
     */
    private Action createSubAction(int sampleRate) {
        return new Action(
                () -> mController.setSampleRate(sampleRate),
                getCommandTextFromSampleRate(sampleRate)
        );
    }

    private String getCommandTextFromSampleRate(int sampleRate) {
        return mSampleRateToCommandMap.getOrDefault(sampleRate, mUnknownValueString);
    }

    /**
     * A rate missing from the resource array shows the unknown-value label instead of failing.
     */
    private String getStateTextFromSampleRate(int sampleRate) {
        return mSampleRateToStateMap.getOrDefault(sampleRate, mUnknownValueString);
    }
}
