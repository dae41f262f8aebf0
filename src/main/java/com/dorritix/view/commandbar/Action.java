package com.dorritix.view.commandbar;

import android.graphics.drawable.Drawable;

import com.dorritix.internal.utils.FlagView;
import com.dorritix.internal.utils.FlagWriteView;
import com.dorritix.internal.utils.android.DrawableColourController;
import com.dorritix.view.styles.Theme;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

/**
 * An action being performed on a CommandBar. An action has an asocciated icon
 * to display on a button, as well as a voice command required to execute the
 * action.
 */
public class Action {

    /**
     * Whether the icon should be shown on the action bar, or if it should
     * only be available through the overflow menu. By default is true, and
     * so the icon will be shown, and so can control whether or not it is with
     * this flag.
     */
    private boolean mShowIconOnActionBar = true;

    /**
     * The code to execute when the action is executed.
     */
    private final Supplier<Collection<Action>> mCode;
    private final FlagWriteView mExecutedFlag = new FlagWriteView();
    public final FlagView executedFlag = mExecutedFlag.getView();

    /**
     * The phrase to say to execute the action.
     */
    private final String mVoiceCommand;

    /**
     * The text to show on the button for this action.
     */
    private final String mDisplayText;

    /**
     * The icon to show on the action bar for this action.
     */
    private final Drawable mIcon;

    private final DrawableColourController mIconController;

    /**
     * Create a new action specifying custom code to launch
     * and the voice command/button text to use
     *
     * @param code  The code to execute when the action is performed
     * @param voiceCommand    The text which command the execution of the action
     *                      - must be non-null
     */
    public Action(Runnable code,
                  String voiceCommand) {
        this(code, voiceCommand, voiceCommand, null);
    }

    /**
     * Create a new action specifying custom code to launch
     * and the voice command/button text to use
     *
     * @param code  The code to execute when the action is performed
     * @param voiceCommand    The text which command the execution of the action
     *                      - must be non-null
     * @param icon  The icon to show on the button on the action bar. If this is null,
     *              the action will only be visible through the overflow menu
     */
    public Action(Runnable code,
                  String voiceCommand,
                  Drawable icon) {
        this(code, voiceCommand, voiceCommand, icon);
    }

    /**
     * Create a new action specifying custom code to launch
     * and the voice command/button text to use
     *
     * @param code      The code to execute when the action is performed
     * @param voiceCommand        The text which command the execution of the action
     *                          - must be non-null
     * @param displayText   The text to show on the action bar or overflow button for the action
     * @param icon  The icon to show on the button on the action bar. If this is null,
     *              the action will only be visible through the overflow menu
     */
    public Action(Runnable code,
                  String voiceCommand,
                  String displayText,
                  Drawable icon) {
        this(() -> {
            code.run();
            return null;
        }, voiceCommand, displayText, icon, true);
    }

    public Action(Runnable code,
                  String voiceCommand,
                  String displayText) {
        this(code, voiceCommand, displayText, null);
    }

    /**
     * Create a new action which will launch a new set of subactions in response to being triggered
     *
     * @param code              A supplier which will provide the sub-actions to the command bar
     * @param voiceCommand      The text which will trigger the action.
     * @param displayText       The text to display on the button for the action
     * @param icon              The icon to show on the button on the action bar. If this is null,
     *                          the action will only be visible through the overflow menu
     * @param applyThemeColours Whether the command bar should apply the colouring from the active
     *                          theme to the icon provided
     */
    public Action(Supplier<Collection<Action>> code,
                  String voiceCommand,
                  String displayText,
                  Drawable icon,
                  boolean applyThemeColours) {
        mCode = () -> {
            final Collection<Action> result = code.get();
            mExecutedFlag.trigger();
            return result;
        };
        mVoiceCommand = voiceCommand;
        mDisplayText = displayText;
        mIcon = icon;
        mIconController = icon != null && applyThemeColours ?
                new DrawableColourController(icon, Theme.ColorType.PRIMARY) :
                null;
    }

    public Action(Supplier<Collection<Action>> code,
                  String voiceCommand) {
        this(code, voiceCommand, voiceCommand, null, true);
    }

    /**
     * Create a new action which will launch a new set of subactions in response to being triggered
     *
     * @param code              A supplier which will provide the sub-actions to the command bar
     * @param voiceCommand      The text which will trigger the action.
     * @param displayText       The text to display on the button for the action
     */
    public Action(Supplier<Collection<Action>> code,
                  String voiceCommand,
                  String displayText) {
        this(code, voiceCommand, displayText, null, true);
    }

    /**
     * Perform the action, including any custom code that is to be run.
     */
    public Collection<Action> execute() {
        return mCode.get();
    }

    /**
     * Return the text to use to execute the action.
     */
    public String getVoiceCommand() {
        return mVoiceCommand;
    }

    /**
     * Return the text which represents the action.
     */
    public String getDisplayText() { return mDisplayText; };

    /**
     * Return the icon to use for the action on the action bar.
     */
    public Drawable getIcon() {
        return mIcon;
    }

    /**
     * Return whether the icon should be shown on the action bar (as opposed to
     * just in the overflow menu).
     */
    public boolean showIconOnActionBar() {
        return mIcon != null && mShowIconOnActionBar;
    }

    /**
     * Set whether the icon should be shown on the action bar - if true, by default,
     * the command bar will populate the action bar. If false, it is instead shown
     * in the overflow menu.
     */
    public void setShowIconOnActionBar(boolean showIconOnActionBar) {
        mShowIconOnActionBar = showIconOnActionBar;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Action action = (Action) o;
        return Objects.equals(mCode, action.mCode) &&
                Objects.equals(getVoiceCommand(), action.getVoiceCommand()) &&
                Objects.equals(getDisplayText(), action.getDisplayText());
    }

    @Override
    public int hashCode() {
        return Objects.hash(mCode, getVoiceCommand(), getDisplayText());
    }

    @Override
    public String toString() {
        return "Action{'" + mDisplayText + "'}";
    }

    /**
     * Create an action which provides a set of sub-actions when run.
     *
     * @param voiceCommand The phrase to use to execute the action
     * @param displayText The text to display on the action button
     * @param icon The icon to display on the action button, though null can be provided
     *             here to cause it to only be displayed in the overflow menu.
     * @param actions All of the selectable actions to display within the sub-command bar.
     */
    public static Action createSubActionBarAction(
            String voiceCommand,
            String displayText,
            Drawable icon,
            Action... actions) {
        return createSubActionBarAction(voiceCommand, displayText, icon, Arrays.asList(actions), true);
    }

    /**
     * Create an action which provides a set of sub-actions when run.
     *
     * @param voiceCommand The phrase to use to execute the action
     * @param displayText The text to display on the action button
     * @param icon The icon to display on the action button, though null can be provided
     *             here to cause it to only be displayed in the overflow menu.
     * @param actions All of the selectable actions to display within the sub-command bar.
     */
    public static Action createSubActionBarAction(
            String voiceCommand,
            String displayText,
            Drawable icon,
            List<Action> actions) {
        return createSubActionBarAction(voiceCommand, displayText, icon, actions, true);
    }

    /**
     * Create an action which provides a set of sub-actions when run.
     *
     * @param voiceCommand The phrase to use to execute the action
     * @param displayText The text to display on the action button
     * @param icon The icon to display on the action button, though null can be provided
     *             here to cause it to only be displayed in the overflow menu.
     * @param actions All of the selectable actions to display within the sub-command bar.
     * @param applyThemeColor Whether the theme colours should be applied to the
     *                        icon provided.
     */
    public static Action createSubActionBarAction(
            String voiceCommand,
            String displayText,
            Drawable icon,
            List<Action> actions,
            boolean applyThemeColor) {
        return new Action(() -> actions, voiceCommand, displayText, icon, applyThemeColor);
    }
}
