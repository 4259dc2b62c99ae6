package com.Cytalix.Language.Signs.Expressions.Gesture;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service's loader, which is not rebuilt here: it loads no ad and leaves the
 * ad layout empty.
 */
public final class AdLoader {

    public static void loadAd(Activity activity, LinearLayout adParent) {
    }
}
