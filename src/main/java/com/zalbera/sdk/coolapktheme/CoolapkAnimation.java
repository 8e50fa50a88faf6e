/*
 * Holds one view and a duration for a circular reveal; create and the chained setDuration
 * configure it, and start builds and plays a fresh reveal each time it is called.
 */
package com.zalbera.sdk.coolapktheme;

import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * A circular reveal of one view from its centre, played when the theme changes.
 */
public class CoolapkAnimation {
    private View view;
    private int duration = 300;

    public static CoolapkAnimation create(View view) {
        CoolapkAnimation animation = new CoolapkAnimation();
        animation.view = view;
        return animation;
    }

    public CoolapkAnimation setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public void start() {
        int width = view.getWidth(), height = view.getHeight();
        // The end radius is the full diagonal, e.g. 500 for a 300x400 view, so the circle covers
        // every corner from the centre.
        ViewAnimationUtils.createCircularReveal(view, width / 2, height / 2, 0, (float) Math.hypot(width, height))
                .setDuration(duration)
                .start();
    }
}
