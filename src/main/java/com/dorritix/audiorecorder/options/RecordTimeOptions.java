/*
 * Adds a command bar action whose sub-actions set the recording length. The order is a manual-stop
 * entry first, then the second values and then the minute values from resources. Every choice
 * reaches the controller in seconds, with -1 for manual stop. The model's record time listener
 * refreshes the state text, and the status listener shows the action only while not recording.
 */
package com.dorritix.audiorecorder.options;

import android.content.Context;

import com.dorritix.audiorecorder.AudioRecorderController;
import com.dorritix.audiorecorder.AudioRecorderModel;
import com.dorritix.audiorecorder.R;
import com.dorritix.internal.utils.Utils;
import com.dorritix.view.commandbar.Action;
import com.dorritix.view.commandbar.CommandBar;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Options for the length of recording time.
 * TODO: Add unit tests.
 */
public class RecordTimeOptions {

    private final Context mContext;
    private final AudioRecorderController mController;
    private final AudioRecorderModel mModel;

    public static void addRecordTimeOptions(Context context, CommandBar commandBar,
                                            AudioRecorderController controller,
                                            AudioRecorderModel model) {
        new RecordTimeOptions(context, controller, model).addOptionsTo(commandBar);
    }

    private RecordTimeOptions(Context context, AudioRecorderController controller,
                              AudioRecorderModel model) {
        mContext = context;
        mController = controller;
        mModel = model;
    }

    private void addOptionsTo(CommandBar commandBar) {
        List<Action> secondActions = Arrays.stream(mContext.getResources().getIntArray(R.array.record_times_seconds))
                .mapToObj(this::createSubActionSeconds).collect(Collectors.toList());
        List<Action> minuteActions = Arrays.stream(mContext.getResources().getIntArray(R.array.record_times_minutes))
                .mapToObj(this::createSubActionMinutes).collect(Collectors.toList());
        // -1 is the manual-stop value; getStateTextFromTime treats any negative time as manual
        // stop.
        Action manualAction = new Action(runnableSetTime(-1), mContext.getString(R.string.manual_stop_record_time));

        String recordTimeText = mContext.getString(R.string.record_time_option);

        Action mainAction = Action.createSubActionBarAction(recordTimeText, recordTimeText, mContext.getDrawable(R.drawable.ic_audio),
                Utils.concatenate(Collections.singletonList(manualAction), secondActions, minuteActions));
        commandBar.addAction(mainAction, false);


        mModel.recordTimeInSeconds.addListener(timeInSeconds -> {
            commandBar.setStateText(mainAction, getStateTextFromTime(timeInSeconds));
        }, true);

        mModel.status.addListener(status -> {
            commandBar.setActionVisible(status == AudioRecorderModel.Status.NOT_RECORDING, mainAction);
        });
    }

    /**
     * The count is passed twice: once to choose the plural form and once as the format argument.
     */
    private Action createSubActionSeconds(int numberOfSeconds) {
        return new Action(
                runnableSetTime(numberOfSeconds),
                mContext.getResources().getQuantityString(R.plurals.record_time_in_seconds, numberOfSeconds,
                        numberOfSeconds)
        );
    }

    private Action createSubActionMinutes(int numberOfMinutes) {
        return new Action(
                runnableSetTime(numberOfMinutes * 60),
                mContext.getResources().getQuantityString(R.plurals.record_time_in_minutes, numberOfMinutes, numberOfMinutes)
        );
    }

    /**
     * Every entry, manual stop included, goes through this same controller call.
     */
    private Runnable runnableSetTime(int timeInSeconds) {
        return () -> mController.setRecordingTime(timeInSeconds);
    }

    /**
     * A negative value means manual stop and under a minute shows seconds. Anything else shows
     * whole minutes by integer division, so 90 seconds shows as 1 minute and 30 seconds as 30
     * seconds.
     */
    private String getStateTextFromTime(int timeInSeconds) {
        if (timeInSeconds < 0) {
            return mContext.getString(R.string.manual_stop_record_time);
        }

        if (timeInSeconds < 60) {
            return mContext.getResources().getQuantityString(R.plurals.record_time_in_seconds, timeInSeconds, timeInSeconds);
        } else {
            return mContext.getResources().getQuantityString(R.plurals.record_time_in_minutes, timeInSeconds / 60, timeInSeconds / 60);
        }
    }
}
