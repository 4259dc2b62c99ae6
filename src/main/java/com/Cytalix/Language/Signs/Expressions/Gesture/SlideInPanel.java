/*
 * Base for panels that are inflated and added to a container. A subclass supplies the layout id,
 * the canShow gate and prepareView. show adds the view. For UP or DOWN, when AutoHide is enabled,
 * it also schedules a 500 ms slide-out that starts 20 seconds later. onAttached, onDetached and
 * onResumed are empty hooks. owner, shown and animating are not used in this class.
 */
package com.Cytalix.Language.Signs.Expressions.Gesture;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public abstract class SlideInPanel {
    PanelManager owner;
    boolean shown = false;
    boolean animating = false;

    protected abstract boolean canShow();

    protected abstract int getLayoutId();

    protected void onAttached(Activity activity) {
    }

    protected abstract boolean prepareView(Activity activity, View view);

    protected void onDetached(Activity activity) {
    }

    protected void onResumed(Activity activity) {
    }

    public boolean show(Activity activity, ViewGroup viewGroup, SlideInPanels.Direction direction) {
        // Returns false without inflating anything when either argument is null.
        if (activity == null || viewGroup == null) {
            return false;
        }
        LayoutInflater inflater = activity.getLayoutInflater();
        int layout = getLayoutId();
        View view = null;
        // If canShow() is false, the layout is never inflated and show returns false.
        if (canShow() && inflater != null) {
            // Because the parent is null, the layout's root is not given layout parameters from
            // viewGroup.
            view = inflater.inflate(layout, null);
            if (view != null) {
                // The boolean from prepareView is ignored, and the view is added whatever it
                // returns.
                prepareView(activity, view);
            }
        }
        if (view == null) {
            return false;
        }
        viewGroup.addView(view);
        // Slides the panel out again after 20 seconds
        switch (direction) {
            case UP:
                if (SlideInPanels.AutoHide.isEnabled(activity)) {
                    Handler handler = new Handler();
                    // Moves the panel from its place to one full height of itself upward (toY -1.0
                    // relative to self), accelerating over 500 ms.
                    TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
                    translateAnimation.setDuration(500);
                    translateAnimation.setInterpolator(new AccelerateInterpolator(1.0f));
                    translateAnimation.setAnimationListener(new VisibilityAnimationListener(view));
                    // new Handler() binds to the calling thread's Looper, so show must run on a
                    // thread that has one.
                    handler.postDelayed(new DelayedAnimation(view, translateAnimation), 20000);
                    break;
                }
                break;
            // Any direction other than UP or DOWN adds the view but schedules no slide-out.
            case DOWN:
                if (SlideInPanels.AutoHide.isEnabled(activity)) {
                    Handler handler2 = new Handler();
                    // The same as UP, except toY is +1.0, so the panel slides down by its own
                    // height.
                    TranslateAnimation translateAnimation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
                    translateAnimation2.setDuration(500);
                    translateAnimation2.setInterpolator(new AccelerateInterpolator(1.0f));
                    translateAnimation2.setAnimationListener(new VisibilityAnimationListener(view));
                    handler2.postDelayed(new DelayedAnimation(view, translateAnimation2), 20000);
                    break;
                }
                break;
        }
        return true;
    }
}
