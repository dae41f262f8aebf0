/*
 * Keeps the actions that can currently be triggered by voice, looked up by their voice command.
 * Every add, remove or clear first changes the map and then republishes the current set of
 * commands through the commands observable, so listeners see each change once. processCommand runs
 * the matching action, and getAddCommandsContentDescription joins all commands with "|" after an
 * "hf_add_commands: " prefix.
 */
package com.dorritix.view.commandbar;

import com.dorritix.internal.utils.CollectionUtils;
import com.dorritix.internal.utils.ObservableReadValue;
import com.dorritix.internal.utils.ObservableWriteView;
import com.dorritix.internal.utils.Utils;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages the set of available actions for the user, and performs changes to those
 * actions when requested.
 */
class ActionRegistrar {

    /**
     * Keyed by each action's voice command, so adding a second action with the same command
     * replaces the first; ConcurrentHashMap also rejects null keys and values.
     */
    private final Map<String, PositionedAction> mCurrentActions = new ConcurrentHashMap<>();
    private final ObservableWriteView<Collection<String>> mCommands = new ObservableWriteView<>(Collections.emptySet());
    public final ObservableReadValue<Collection<String>> commands = mCommands.getObservableReadValue();

    public void addAction(PositionedAction action) {
        addToMap(action);
        refreshCommandList();
    }

    public void addAction(Action action) {
        addToMap(action);
        refreshCommandList();
    }

    /**
     * The command list is refreshed once after the whole batch rather than once per action.
     */
    public void addActions(Action[] actions) {
        for (Action action : actions) {
            addToMap(action);
        }
        refreshCommandList();
    }

    public void addActions(Collection<PositionedAction> actions) {
        for (PositionedAction action : actions) {
            addToMap(action);
        }
        refreshCommandList();
    }

    public void removeActions(Collection<PositionedAction> actions) {
        for (PositionedAction action : actions) {
            removeFromMap(action);
        }
        refreshCommandList();
    }

    public void removeAction(PositionedAction action) {
        removeFromMap(action);
        refreshCommandList();
    }

    public void clearActions() {
        mCurrentActions.clear();
        refreshCommandList();
    }

    /**
     * Returns null and runs nothing when no action is registered under the command.
     */
    public PositionedAction processCommand(String command) {
        final PositionedAction action = mCurrentActions.get(command);
        if (action != null) {
            action.execute();
        }
        return action;
    }

    public String[] getVoiceCommands() {
        return mCurrentActions.keySet().toArray(new String[0]);
    }

    public String getAddCommandsContentDescription() {
        return "hf_add_commands: " + Utils.concatenateNonEmptyStrings("|", mCurrentActions.keySet());
    }

    private void addToMap(Action action) {
        // Plain actions are wrapped with the same -1, false arguments CommandBar uses for actions
        // added off the action bar.
        addToMap(new PositionedAction(action, -1, false));
    }

    private void addToMap(PositionedAction action) {
        mCurrentActions.put(action.getAction().getVoiceCommand(), action);
    }

    private void removeFromMap(PositionedAction action) {
        // Removal goes by voice command, so whichever action currently holds that command is
        // removed, even if it is a different one.
        mCurrentActions.remove(action.getAction().getVoiceCommand());
    }

    private void refreshCommandList() {
        mCommands.update(CollectionUtils.immutableCopy(mCurrentActions.keySet()));
    }

}
