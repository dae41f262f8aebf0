package com.dorritix.views.listcontrol.util;

/**
 * Maintains a non-integer remainder in order to convert double
 * deltas to sensible integer deltas.
 */
public class DoubleToIntegerDelta {

    private double mRemainder;

    /**
     * Convert a changed double value to a changed int,
     * carrying the fractional part over in a running remainder.
     *
     * @param newDouble new number 
     * @return the truncated int value, adjusted by one whenever the
     * running remainder reaches a whole unit.
     */
    public int convert(double newDouble) {
        // The cast truncates toward zero, so for negative input the fraction is negative and the
        // remainder moves down.
        int newInt = (int)newDouble;
        double delta = newDouble - newInt;
        mRemainder += delta;
        // At most one unit is carried per call. Example: feeding 0.4 three times returns 0, 0,
        // then 1, leaving a remainder of about 0.2.
        if (mRemainder >= 1d) {
            mRemainder--;
            newInt++;
        } else if (mRemainder <= -1d) {
            mRemainder++;
            newInt--;
        }
        return newInt;
    }

    /**
     * Resets running remainder to zero.
     */
    public void clear() {
        this.mRemainder = 0d;
    }
}
