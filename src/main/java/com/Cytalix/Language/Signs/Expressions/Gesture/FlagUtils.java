/*
 * Tests whether the bit with value 8 is set in an int.
 */
package com.Cytalix.Language.Signs.Expressions.Gesture;

public final class FlagUtils {

    public static boolean hasFlag8(int flags) {
        return (8 & flags) != 0;
    }
}
