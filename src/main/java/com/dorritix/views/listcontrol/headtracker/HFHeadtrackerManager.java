package com.dorritix.views.listcontrol.headtracker;

import android.content.Context;

/**
 * Tracks the head's movement between a start and a stop and tells a {@link HFHeadtrackerListener}
 * of it.
 */
public interface HFHeadtrackerManager {

    /**
     * Which movements of the head are told.
     */
    enum TrackingMode {
        /**
         * Only the horizontal movement; the vertical one is always 0.
         */
        TRACK_HORIZONTAL_MOTION
    }

    /**
     * Starts telling the listener of the head's movement.
     *
     * @param context the context to reach the sensors
     * @param mode    which movements are told
     */
    void startHeadtracker(Context context, TrackingMode mode);

    /**
     * Stops telling the listener of the head's movement.
     */
    void stopHeadtracker();
}
