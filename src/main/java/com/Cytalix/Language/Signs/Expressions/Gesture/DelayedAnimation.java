/*
 * Pairs a view with an animation as a Runnable, so starting the animation can be handed to
 * anything that runs Runnables later; each run restarts the same animation on the same view.
 */
package com.Cytalix.Language.Signs.Expressions.Gesture;

import android.view.View;
import android.view.animation.Animation;

/**
 * Starts the animation on the view when run.
 */
public class DelayedAnimation implements Runnable {
    private final View view;
    private final Animation animation;

    public DelayedAnimation(View view, Animation animation) {
        this.view = view;
        this.animation = animation;
    }

    @Override
    public void run() {
        view.startAnimation(animation);
    }
}
