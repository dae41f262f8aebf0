package com.dorritix.views.listcontrol.headtracker;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

/**
 * A {@link HFHeadtrackerManager} reading the rotation-vector sensor: each change of the head's
 * orientation between two readings is told as a velocity.
 */
public class HFHeadtrackerManagerRotation implements HFHeadtrackerManager {

    /**
     * Velocity per degree of head rotation. With the list's multiplier of 10 and its default speed
     * modifier of 0.6, a head turn of about 60 degrees crosses a list of 33 items of 110 px.
     */
    private static final float VELOCITY_PER_DEGREE = 10f;

    private final HFHeadtrackerListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private final float[] mRotationMatrix = new float[9];
    private final float[] mWornRotationMatrix = new float[9];
    private final float[] mOrientation = new float[3];

    private SensorManager mSensorManager;
    private boolean mHasLastReading;
    private float mLastYaw;

    /**
     * Turns each rotation reading into a movement; the first reading after a start only primes.
     */
    private final SensorEventListener mSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            SensorManager.getRotationMatrixFromVector(mRotationMatrix, event.values);
            // The device is worn upright, its screen in front of the eye: the yaw is that of the
            // line of sight through the screen.
            SensorManager.remapCoordinateSystem(mRotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z,
                    mWornRotationMatrix);
            SensorManager.getOrientation(mWornRotationMatrix, mOrientation);

            final float yaw = (float) Math.toDegrees(mOrientation[0]);

            if (!mHasLastReading) {
                mHasLastReading = true;
                mLastYaw = yaw;
                return;
            }

            // The yaw jumps by 360 degrees where it wraps around at 180.
            float deltaYaw = yaw - mLastYaw;
            if (deltaYaw > 180f) {
                deltaYaw -= 360f;
            } else if (deltaYaw < -180f) {
                deltaYaw += 360f;
            }
            mLastYaw = yaw;

            // TRACK_HORIZONTAL_MOTION, the only mode, tells no vertical movement.
            mListener.onHeadMoved(deltaYaw * VELOCITY_PER_DEGREE, 0f);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // The movement is told whatever the accuracy.
        }
    };

    /**
     * @param listener the listener told of the head's movement
     */
    public HFHeadtrackerManagerRotation(HFHeadtrackerListener listener) {
        mListener = listener;
    }

    /**
     * Listens to the rotation-vector sensor, with the events delivered on the main thread. Without
     * that sensor the head never moves.
     */
    @Override
    public void startHeadtracker(Context context, TrackingMode mode) {
        mHasLastReading = false;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        final Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor != null) {
            mSensorManager.registerListener(mSensorListener, sensor, SensorManager.SENSOR_DELAY_GAME,
                    mMainHandler);
        }
    }

    @Override
    public void stopHeadtracker() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mSensorListener);
        }
    }
}
