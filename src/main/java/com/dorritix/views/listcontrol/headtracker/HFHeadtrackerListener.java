package com.dorritix.views.listcontrol.headtracker;

/**
 * Gets told by a {@link HFHeadtrackerManager} how the head moves.
 */
public interface HFHeadtrackerListener {

    /**
     * Called on the main thread for each movement of the head.
     *
     * @param headVelocityX the horizontal movement, positive when the head turns right
     * @param headVelocityY the vertical movement, positive when the head turns down
     */
    void onHeadMoved(float headVelocityX, float headVelocityY);
}
