package com.dorritix.view.commandbar.actionbar;

import android.view.View;
import android.view.ViewGroup;

import com.dorritix.view.commandbar.PositionedAction;

/**
 * An interface for providing custom ActionButton configurations
 */
public interface ActionButtonFactory {
    /**
     * This interface provides the relevant API to change the settings of
     * a bar button
     */
    interface ButtonControl {
        /**
         * @return the view that is currently being rendered
         */
        ActionButton getView();

        /**
         * Applies the left-hand corner styling to this button
         */
        void setLeftCorner();

        /**
         * Applies the right-hand corner styling to this button
         */
        void setRightCorner();
    }

    /**
     * Creates an action for a view
     * @param action The action associated with the view
     * @param extraActionsParent The place where actions should be filtered to
     * @return returns a control to modify the appearance of the button
     */
    ButtonControl createViewFrom(PositionedAction action, ViewGroup extraActionsParent);

    /**
     * The default factory ignores the extra controls argument; ActionBar passes null for it.
     */
    static ActionButtonFactory defaultFactory(ViewGroup factoryParent) {
        return (posAction, extraControlsParent) -> {
            var action = posAction.getAction();
            var createdView = new ActionButton(factoryParent.getContext());

            // Text and icon are set before the measure below, so the measured width includes them.
            // The 20000 px AT_MOST bound leaves the button free to take its natural width, which
            // ActionBar compares against its maximum.
            createdView.setText(action.getDisplayText());

            // Without removeIcon the button would keep the icon space and be measured wider.
            if (action.showIconOnActionBar())
                createdView.setIcon(action.getIcon());
            else
                createdView.removeIcon();

            // Clicking goes through PositionedAction.execute, so the action runs later on the main
            // thread.
            createdView.setClickAction(posAction::execute);
            // Obtain the sizing information for the created view so it can be fitted on the ActionBar.
            createdView.measure(View.MeasureSpec.makeMeasureSpec(200 * 100, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(200 * 100, View.MeasureSpec.AT_MOST));

            createdView.setClickableVoiceCommand(action.getVoiceCommand());

            // The corner setters only turn corners on; nothing here turns them off again.
            return new ButtonControl() {
                @Override
                public ActionButton getView() {
                    return createdView;
                }

                @Override
                public void setLeftCorner() {
                    createdView.setCorneredLeft(true);
                }

                @Override
                public void setRightCorner() {
                    createdView.setCorneredRight(true);
                }
            };
        };
    }
}
