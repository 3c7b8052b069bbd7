/*
 * Click listener that calls onMultipleClicks on the ninth click within two seconds of the first;
 * the window is fixed at the first click and is not extended by later ones.
 */
package net.garvotec.android.apps.focustimer.utils;

import android.view.View;

public abstract class MultipleClicksDetector implements View.OnClickListener {
    private final long intervalMillis = 2000;
    private long windowEndMillis = 0;
    private int clickCount = 0;

    @Override
    public void onClick(View v) {
        if (System.currentTimeMillis() < windowEndMillis) {
            clickCount++;
        } else {
            windowEndMillis = System.currentTimeMillis() + intervalMillis;
            clickCount = 0;
        }
        if (clickCount >= 8) {
            this.onMultipleClicks();
            // Clearing the window end makes the next click open a new window with the count reset
            // to zero.
            windowEndMillis = 0;
        }
    }

    public abstract void onMultipleClicks();
}
