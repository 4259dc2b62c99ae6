/*
 * Placed in Picasso's package so it can reach the cache field and clear it.
 */
package com.squareup.picasso;

/**
 * Empties Picasso's memory cache, which is package-private in Picasso.
 */
public final class PicassoTools {

    public static void clearCache(Picasso picasso) {
        picasso.cache.clear();
    }
}
