/*
 * Stores one int per channel in a private SharedPreferences file, keyed by the channel id as
 * decimal text; YouTubeFeedHandler reads this value and raises it while paging.
 */
package com.Cytalix.Language.Signs.Expressions.Gesture;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The per-channel item cap, kept under the channel id; 0 until a refresh sets it.
 */
public final class ChannelPrefs {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.Cytalix.Language.Signs.Expressions.Gesture.ChannelMaxItems", Context.MODE_PRIVATE);
    }

    public static int getMaxItems(Context context, long channelId) {
        return prefs(context).getInt(String.valueOf(channelId), 0);
    }

    public static void setMaxItems(Context context, long channelId, int maxItems) {
        // commit writes synchronously, so the new cap is on disk before the caller continues.
        prefs(context).edit().putInt(String.valueOf(channelId), maxItems).commit();
    }
}
