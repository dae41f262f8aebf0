/*
 * Test fixture for the list tests: a resumed Activity whose shadow SensorManager has a rotation
 * vector sensor, with a HorizontalListView as its content. face sends one sensor reading for a
 * heading, turn adds to a running heading and lets the list settle, label and centreOffset read
 * back what the list shows, and Items is a small adapter of squares that records the commands run.
 * The Choreographer is paused, so layout only moves as advance moves the clock.
 */
package com.dorritix.views.listcontrol;

import static com.dorritix.audiorecorder.RecorderHost.advance;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;

/** An Activity with a head-tracking sensor, showing a HorizontalListView. */
public final class ListHost {

    final Activity activity;
    final HorizontalListView list;
    /**
     * The shadow sensor is added to the shadow SensorManager in the constructor, so the list's
     * head tracker can find a rotation vector sensor.
     */
    private final Sensor mRotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
    private final ShadowSensorManager mSensors;
    /**
     * The running heading that turn adds to; face alone does not change it.
     */
    private double mHeading;

    ListHost() {
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        mSensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        mSensors.addSensor(mRotation);
        list = new HorizontalListView(activity);
        activity.setContentView(list);
    }

    void show(HorizontalListAdapter<?> adapter) {
        list.setAdapter(adapter);
        list.onResume();
        // A reading at heading 0 is sent before advancing, so the tracker's first, priming reading
        // is already in.
        face(0);
        advance(1000);
    }

    /** The sensor reads the head upright, facing this many degrees right of north. */
    void face(double degreesRight) {
        // A quaternion holds half the rotation angle; s is sin and cos of 45 degrees, the half
        // angle of a 90 degree tilt.
        final double half = Math.toRadians(-degreesRight) / 2;
        final float s = (float) Math.sin(Math.PI / 4);
        // The four values are x, y, z and w of a turn of -degreesRight about z composed with the
        // 90 degree tilt about x; at heading 0 they are (s, 0, 0, s).
        mSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mRotation).setValues(new float[]{
                (float) Math.cos(half) * s, (float) Math.sin(half) * s, (float) Math.sin(half) * s,
                (float) Math.cos(half) * s}).build());
    }

    /** Turns the head right (left if negative) and lets the list settle. */
    void turn(double degreesRight) {
        mHeading += degreesRight;
        face(mHeading);
        advance(1000);
    }

    String label(boolean state) {
        return label(list, state);
    }

    /** The list's large command (or state) label, the last but one (last) of its views. */
    public static String label(ViewGroup list, boolean state) {
        final ViewGroup labels = (ViewGroup) list.getChildAt(0);
        // count - 1 picks the state label and count - 2 the command label.
        return ((TextView) labels.getChildAt(labels.getChildCount() - (state ? 1 : 2))).getText().toString();
    }

    /** How far the centre item's middle is from the list's middle, in px. */
    float centreOffset() {
        // The item view's grandparent is the view laid out in the list; an item at x 100, 40 px
        // wide, in a 240 px list gives 100 + 20 - 120 = 0, centred.
        final View item = (View) list.getCenterView().itemView.getParent().getParent();
        return item.getX() + item.getWidth() / 2f - list.getWidth() / 2f;
    }

    static View square(ViewGroup parent) {
        final View square = new View(parent.getContext());
        // A fixed 40 by 40 px size keeps layout, offsets and fitting independent of content.
        square.setLayoutParams(new ViewGroup.LayoutParams(40, 40));
        return square;
    }

    /** Squares with the given commands and "State n", remembering the commands run. */
    static class Items extends HorizontalListAdapter<ViewHolder> {
        /**
         * Positions whose commands ran, in the order they ran.
         */
        final List<Integer> run = new ArrayList<>();
        private final int mCount;
        private final IntFunction<String> mCommand;

        Items(Context context, int count, IntFunction<String> command) {
            super(context);
            mCount = count;
            mCommand = command;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(square(parent));
        }

        /**
         * Nothing to bind: the squares carry no content.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return mCount;
        }

        @Override
        public String getCommand(int position) {
            return mCommand.apply(position);
        }

        @Override
        public String getState(int position) {
            return "State " + position;
        }

        @Override
        public void onCommand(int position) {
            run.add(position);
        }
    }
}
