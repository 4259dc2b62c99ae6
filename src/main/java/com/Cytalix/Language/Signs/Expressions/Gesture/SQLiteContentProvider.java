/*
 * Declares an abstract ContentProvider base that holds a per-thread Boolean flag, null until a
 * thread sets it.
 */
package com.Cytalix.Language.Signs.Expressions.Gesture;

import android.content.ContentProvider;

public abstract class SQLiteContentProvider extends ContentProvider {

	private final ThreadLocal<Boolean> applyingFlag = new ThreadLocal<Boolean>();
}
