/*
 * Feeds a horizontal icon list with the actions shown under "more options". setActions copies the
 * given actions in, routes each one's extra controls to the supplied consumer, then sorts them by
 * the display-order function and refreshes the list. The list callbacks read entries by position
 * from that sorted list. State texts are kept per Action apart from the list, so setStateText only
 * triggers a refresh.
 */
package com.dorritix.view.commandbar;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dorritix.commandbar.R;
import com.dorritix.views.listcontrol.specialised.HorizontalIconAdapter;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;
import java.util.function.ToIntFunction;

/**
 * Internal class to handle the "more options"
 * Display
 */
class MoreOptionsAdapter extends HorizontalIconAdapter {
    /**
     * The list's own monitor is also held around the clear-and-fill and the sort, so a positional
     * read waits for a whole rebuild instead of seeing it half done.
     */
    private final List<PositionedAction> mCurrentActionList = Collections.synchronizedList(
            new LinkedList<>());
    private final ToIntFunction<PositionedAction> mDisplayOrderIndexFunction;
    /**
     * Weak keys, so a text drops out once its Action is no longer referenced elsewhere.
     */
    private final Map<Action, String> mStateTexts =
            Collections.synchronizedMap(new WeakHashMap<>());
    private final Consumer<Collection<Action>> mExtraControlsParent;
    private final Context mContext;

    MoreOptionsAdapter(Context context, Consumer<Collection<Action>> extraControlsParent,
                       ToIntFunction<PositionedAction> getDisplayOrderFunction) {
        super(context);
        mContext = context;
        mExtraControlsParent = extraControlsParent;
        mDisplayOrderIndexFunction = getDisplayOrderFunction;
    }

    void setActions(List<PositionedAction> actions) {
        synchronized (mCurrentActionList) {
            mCurrentActionList.clear();
            mCurrentActionList.addAll(actions);
        }

        // When one of these actions executes, the controls its Action returns are handed to this
        // consumer on the main thread.
        for(PositionedAction action : actions)
            action.setExtraControlsArea(mExtraControlsParent);

        regenerateActionsList();
    }

    private void regenerateActionsList() {
        synchronized (mCurrentActionList) {
            // Sorts ascending by the function's value, and the sort is stable: values 2, 0, 2
            // become 0, 2, 2 with the two 2s in their given order.
            Collections.sort(mCurrentActionList, (a, b) -> Integer.compare(
                    mDisplayOrderIndexFunction.applyAsInt(a),
                    mDisplayOrderIndexFunction.applyAsInt(b)));
        }
        notifyDataSetChanged();
    }

    @Override
    public Drawable getIcon(int position) {
        var act = mCurrentActionList.get(position).getAction();
        // Actions without an icon show the fallback drawable.
        return (act.getIcon() == null) ?
                mContext.getDrawable(R.drawable.ic_microphone) :
                act.getIcon();
    }

    @Override
    public void onCommand(int position) {
        mCurrentActionList.get(position).execute();
    }

    @Override
    public int getItemCount() {
        return mCurrentActionList.size();
    }

    @Override
    public String getCommand(int position) {
        return mCurrentActionList.get(position).getAction().getDisplayText();
    }

    int actionCount() {
        return mCurrentActionList.size();
    }

    @Override
    public String getState(int position) {
        var act = mCurrentActionList.get(position).getAction();
        // An action with no text set shows an empty state.
        if(mStateTexts.containsKey(act))
            return mStateTexts.get(act);
        return "";
    }

    @Override
    public boolean forceInvisibleArrows() {
        return true;
    }

    /**
     * Keys the text by the Action held right now, so after replaceAction the new Action has no
     * text.
     */
    public void setStateText(PositionedAction action, String text) {
        setStateText(action.getAction(), text);
    }

    /**
     * Set the associated state text to be shown besides
     * the action
     *
     * @param action The action to associate the text with
     * @param text   The text to associate against the action
     */
    void setStateText(Action action, String text) {
        mStateTexts.put(action, text);
        notifyDataSetChanged();
    }

    /**
     * Matches by PositionedAction.equals, so action and priority must both match; gives -1 when
     * absent.
     */
    int getActionPosition(PositionedAction action) {
        return mCurrentActionList.indexOf(action);
    }
}
