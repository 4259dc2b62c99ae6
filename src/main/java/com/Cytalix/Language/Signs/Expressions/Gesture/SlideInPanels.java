/*
 * Groups the slide direction enum and the auto-hide setting. The setting is read from resources on
 * each call, so it follows the current configuration.
 */
package com.Cytalix.Language.Signs.Expressions.Gesture;

import android.content.Context;

/**
 * Settings of SlideInPanel.
 */
public final class SlideInPanels {

    public enum Direction {
        UP, DOWN
    }

    /**
     * Whether a shown panel slides out again by itself; R.bool.slide_in_panel_auto_hide.
     */
    public static final class AutoHide {

        public static boolean isEnabled(Context context) {
            return context.getResources().getBoolean(R.bool.slide_in_panel_auto_hide);
        }
    }
}
