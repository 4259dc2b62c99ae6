/*
 * Converts density-independent pixels to pixels, rounded to the nearest whole pixel: 8 dp at
 * density 1.5 gives 12.
 */
package com.Cytalix.Language.Signs.Expressions.Gesture;

import android.content.Context;

public final class DisplayUtils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
