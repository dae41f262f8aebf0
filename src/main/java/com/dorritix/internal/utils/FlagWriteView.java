package com.dorritix.internal.utils;

/**
 * The writing side of a FlagView: only its holder can trigger the flag.
 */
public class FlagWriteView {

    private final FlagView mView = new FlagView();

    public FlagView getView() {
        return mView;
    }

    public void trigger() {
        mView.notifyListeners();
    }
}
