/*
 * Builds YouTubeFeedProvider's content URIs from one authority: channels and entries are the
 * authority URI with that word appended as a path segment. YouTubeFeedHandler inserts videos
 * through the entries URI.
 */
package com.Cytalix.Language.Signs.Expressions.Gesture;

import android.net.Uri;

/**
 * Content URIs of YouTubeFeedProvider.
 */
public final class FeedContract {
    static final Uri AUTHORITY_URI = Uri.parse("content://com.Cytalix.Language.Signs.Expressions.Gesture.provider.YouTubeFeed");

    public static final class ChannelContract {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "channels");
    }

    public static final class EntryContract {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "entries");
    }
}
