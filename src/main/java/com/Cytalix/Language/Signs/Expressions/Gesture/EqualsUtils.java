/*
 * Compares two ints by value; this helper keeps no state.
 */
package com.Cytalix.Language.Signs.Expressions.Gesture;

public final class EqualsUtils {

    public static boolean equal(int a, int b) {
        return a == b;
    }
}
