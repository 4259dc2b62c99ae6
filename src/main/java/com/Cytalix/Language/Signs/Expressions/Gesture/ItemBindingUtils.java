/*
 * Subclasses fill a list item from the cursor's current row; YouTubeItemAdapter moves the cursor
 * to the right row before each call.
 */
package com.Cytalix.Language.Signs.Expressions.Gesture;

import android.database.Cursor;
import android.view.View;

/**
 * Binds one cursor row into a list item's view.
 */
public abstract class ItemBindingUtils {

    public abstract void bindItem(View itemView, Cursor cursor);
}
