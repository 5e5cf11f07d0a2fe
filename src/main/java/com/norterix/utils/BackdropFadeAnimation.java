package com.norterix.utils;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Fades a backdrop of width × height pixels in, or out when fadeOut is set.
 */
public class BackdropFadeAnimation extends Animation {
    private final boolean fadeOut;

    public BackdropFadeAnimation(int width, int height, boolean fadeOut) {
        this.fadeOut = fadeOut;
        setDuration(300);
        setFillAfter(true);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        t.setAlpha(fadeOut ? 1 - interpolatedTime : interpolatedTime);
    }
}
