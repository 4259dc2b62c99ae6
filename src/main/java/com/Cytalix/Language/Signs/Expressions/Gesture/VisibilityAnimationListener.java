/*
 * Attach it to an exit animation: when the animation ends the view becomes GONE and no longer
 * takes layout space, while start and repeat do nothing.
 */
package com.Cytalix.Language.Signs.Expressions.Gesture;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides its view when the animation ends.
 */
public class VisibilityAnimationListener implements Animation.AnimationListener {
    private final View view;

    public VisibilityAnimationListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
