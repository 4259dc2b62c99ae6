/*
 * Holds one static helper that folds a seed into an array's content hash.
 */
package com.Cytalix.Language.Signs.Expressions.Gesture;

import java.util.Arrays;

public final class HashUtils {

    /**
     * Combines the seed with the contents of the array, so equal arrays hash equal.
     */
    public static int hash(int seed, Object[] values) {
        // A null array counts as 0 here, so the result is then 31 * seed.
        return 31 * seed + Arrays.hashCode(values);
    }
}
