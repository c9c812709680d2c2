/*
 * Builds the slide animations for a side panel: each call returns a new TranslateAnimation that
 * moves the view one full parent width horizontally, with no vertical movement. Both share the
 * same duration and an accelerating interpolator, so the panel starts slowly and speeds up.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.ultis;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations for a panel that comes in from, and goes out to, the left edge.
 */
public class Animations {
    /**
     * Duration of both animations, in milliseconds.
     */
    private static final int DURATION = 300;

    public static Animation inFromLeftAnimation() {
        // X runs from -1.0 parent widths, fully off the left edge, to 0, its laid-out place.
        Animation inFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromLeft.setDuration(DURATION);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }

    public static Animation outToLeftAnimation() {
        // The reverse path: from 0 out to -1.0 parent widths, ending fully hidden on the left.
        Animation outToLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        outToLeft.setDuration(DURATION);
        outToLeft.setInterpolator(new AccelerateInterpolator());
        return outToLeft;
    }
}
