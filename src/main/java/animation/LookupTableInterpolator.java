/*
 * Maps an input in 0..1 onto a table of evenly spaced samples, working from the two samples around
 * it; inputs at or past either end return 0 or 1.
 */
package animation;

import android.view.animation.Interpolator;

import math.MathHelper;

public abstract class LookupTableInterpolator implements Interpolator {
    public final float[] mValues;
    public final float mStepSize;

    public LookupTableInterpolator(final float[] values) {
        mValues = values;
        mStepSize = 1f / (mValues.length - 1);
    }

    @Override
    public float getInterpolation(float input) {
        if (input >= 1f) {
            return 1f;
        }
        if (input <= 0f) {
            return 0f;
        }
        // With 5 values, input 0.8 picks the pair at 3 and 4, with fraction 0.2.
        int position = Math.min((int) (input * (mValues.length - 1)), mValues.length - 2);
        return MathHelper.interpolate(mValues[position + 1], mValues[position], (input - position * mStepSize) / mStepSize, mValues[position]);
    }
}
