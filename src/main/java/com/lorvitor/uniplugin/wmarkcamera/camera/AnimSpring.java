package com.lorvitor.uniplugin.wmarkcamera.camera;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * Springy animations of one view.
 */
public class AnimSpring {
    private final View view;

    private AnimSpring(View view) {
        this.view = view;
    }

    public static AnimSpring getInstance(View view) {
        return new AnimSpring(view);
    }

    /**
     * Turns the view by degrees and lets it overshoot; a higher tension overshoots more.
     */
    public void startRotateAnim(float tension, float degrees) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ROTATION, 0, degrees);
        animator.setInterpolator(new OvershootInterpolator(tension / 100f));
        animator.setDuration(500);
        animator.start();
    }
}
