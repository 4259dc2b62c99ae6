/*
 * Exercises YouTubeFeedProvider through the application's ContentResolver. Channel inserts reuse
 * the row that has the same link, and entry inserts act as upserts on channel and video id, with
 * default columns and notification only for some changes. Query, update, delete and getType
 * dispatch on the kind of URI, and creating the provider again trims a large channel. The helpers
 * read one column from the first row of a URI, or count the rows behind it.
 */
package com.Cytalix.Language.Signs.Expressions.Gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class YouTubeFeedProviderTest {
    /**
     * The base of the per-channel entry list; a channel id is appended to it, as in ENTRIES_LIST +
     * 8.
     */
    private static final String ENTRIES_LIST = "content://com.Cytalix.Language.Signs.Expressions.Gesture.provider.YouTubeFeed/entrieslist/";
    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Builds the three values that identify and title an entry. Channel id together with video id
     * is what the provider matches to choose between updating an existing row and adding a new
     * one.
     */
    private static ContentValues entry(long channelId, String videoId, String title) {
        ContentValues values = new ContentValues();
        values.put("channel_id", channelId);
        values.put("video_id", videoId);
        values.put("title", title);
        return values;
    }

    /**
     * moveToFirst is asserted, so a URI that has no row fails here instead of throwing inside
     * getString.
     */
    private String column(Uri uri, String name) {
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(c.getColumnIndexOrThrow(name));
        }
    }

    /**
     * Used on collection URIs to count every row in a table.
     */
    private int count(Uri uri) {
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void channelInsertIsAnUpsertOnLinkWithDefaults() {
        ContentValues values = new ContentValues();
        values.put("title", "feed");
        values.put("link", "http://feed");
        Uri first = resolver.insert(FeedContract.ChannelContract.CONTENT_URI, values);
        // A second insert with the same link returns the same URI, and so does one that only
        // changes the title: the link alone decides which row is used.
        assertEquals(first, resolver.insert(FeedContract.ChannelContract.CONTENT_URI, values));
        values.put("title", "renamed feed");
        assertEquals(first, resolver.insert(FeedContract.ChannelContract.CONTENT_URI, values));

        // An insert with no values gets a new row. Its link and last_update are empty, but it gets
        // a generated title that is not empty. Its empty link does not match the first channel's
        // link, so the table holds two rows.
        Uri untitled = resolver.insert(FeedContract.ChannelContract.CONTENT_URI, new ContentValues());
        assertNotEquals(first, untitled);
        assertEquals("", column(untitled, "link"));
        assertEquals("", column(untitled, "last_update"));
        assertFalse(column(untitled, "title").isEmpty());
        assertEquals(2, count(FeedContract.ChannelContract.CONTENT_URI));
    }

    @Test
    public void entryInsertFillsColumnsAndUpdatesOnlyOnChange() {
        ShadowContentResolver shadow = shadowOf(resolver);
        Uri uri = resolver.insert(FeedContract.EntryContract.CONTENT_URI, entry(3, "v1", "First"));
        assertEquals("", column(uri, "description"));
        assertEquals("", column(uri, "thumb"));
        // pubdate and last_update are filled with values that TimeUtils.parseDate accepts, so
        // callers need not supply them.
        assertTrue(TimeUtils.parseDate(column(uri, "pubdate")) != null);
        assertTrue(TimeUtils.parseDate(column(uri, "last_update")) != null);

        // A changed title updates the same row and notifies.
        shadow.getNotifiedUris().clear();
        assertEquals(uri, resolver.insert(FeedContract.EntryContract.CONTENT_URI, entry(3, "v1", "Renamed")));
        assertEquals("Renamed", column(uri, "title"));
        // A title change on the same channel and video rewrites the existing row and sends exactly
        // one notification.
        assertEquals(1, shadow.getNotifiedUris().size());

        // A changed description alone updates without notifying.
        shadow.getNotifiedUris().clear();
        ContentValues described = entry(3, "v1", "Renamed");
        described.put("description", "new text");
        // A change confined to description is written to the row but sends no notification.
        assertEquals(uri, resolver.insert(FeedContract.EntryContract.CONTENT_URI, described));
        assertEquals("new text", column(uri, "description"));
        assertTrue(shadow.getNotifiedUris().isEmpty());

        // Nothing changed: same URI, nothing written.
        described.put("last_update", column(uri, "last_update"));
        described.put("pubdate", column(uri, "pubdate"));
        described.put("has_been_read", true);
        assertEquals(uri, resolver.insert(FeedContract.EntryContract.CONTENT_URI, described));
        assertEquals("0", column(uri, "has_been_read"));

        // The same video in another channel, or an empty video id, adds a row.
        assertNotEquals(uri, resolver.insert(FeedContract.EntryContract.CONTENT_URI, entry(4, "v1", "Renamed")));
        Uri empty = resolver.insert(FeedContract.EntryContract.CONTENT_URI, entry(3, "", "x"));
        assertNotEquals(empty, resolver.insert(FeedContract.EntryContract.CONTENT_URI, entry(3, "", "x")));
        assertEquals(4, count(FeedContract.EntryContract.CONTENT_URI));
    }

    @Test
    public void queriesUpdatesDeletesAndTypesByUriKind() {
        // Channel 8 gets v1 and v2 and channel 9 gets v3. pubdate rises with i, so sort order can
        // be checked.
        for (int i = 1; i <= 3; i++) {
            ContentValues values = entry(i == 3 ? 9 : 8, "v" + i, "t" + i);
            values.put("pubdate", "2026-01-0" + i + " 00:00:00");
            resolver.insert(FeedContract.EntryContract.CONTENT_URI, values);
        }
        // The channel list URI returns channel 8's two rows with v2 first, so its default order
        // puts the later pubdate first.
        try (Cursor c = resolver.query(Uri.parse(ENTRIES_LIST + 8), null, null, null, null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("v2", c.getString(c.getColumnIndexOrThrow("video_id")));
        }
        // An explicit sort order overrides that default, so the ascending list starts at v1.
        try (Cursor c = resolver.query(FeedContract.EntryContract.CONTENT_URI, null, null, null, "pubdate ASC")) {
            c.moveToFirst();
            assertEquals("v1", c.getString(c.getColumnIndexOrThrow("video_id")));
        }

        // Entry id 1 is the first row inserted in this test, v1 in channel 8.
        Uri first = ContentUris.withAppendedId(FeedContract.EntryContract.CONTENT_URI, 1);
        ContentValues title = new ContentValues();
        title.put("title", "changed");
        // On an item URI both the id and the selection apply: v2's selection matches nothing on
        // row 1, while v1's matches it.
        assertEquals(0, resolver.update(first, title, "video_id=?", new String[]{"v2"}));
        assertEquals(1, resolver.update(first, title, "video_id=?", new String[]{"v1"}));
        assertEquals("changed", column(first, "title"));
        // On the collection URI only the selection applies, and channel_id=8 covers both v1 and
        // v2.
        assertEquals(2, resolver.update(FeedContract.EntryContract.CONTENT_URI, title, "channel_id=8", null));

        // Delete follows the same rule. Row 1 is in channel 8, so channel_id=9 removes nothing and
        // a null selection removes it; v3 then goes by its channel, leaving only v2.
        assertEquals(0, resolver.delete(first, "channel_id=9", null));
        assertEquals(1, resolver.delete(first, null, null));
        assertEquals(1, resolver.delete(FeedContract.EntryContract.CONTENT_URI, "channel_id=?", new String[]{"9"}));
        assertEquals(1, count(FeedContract.EntryContract.CONTENT_URI));

        // Channel item URIs also support delete, and removing this one channel leaves the table
        // empty.
        Uri channel = resolver.insert(FeedContract.ChannelContract.CONTENT_URI, new ContentValues());
        assertEquals(1, resolver.delete(channel, null, null));
        assertEquals(0, count(FeedContract.ChannelContract.CONTENT_URI));

        // Each table has a dir type for its collection and an item type for single rows. The
        // per-channel list answers with the entry dir type.
        assertEquals("vnd.android.cursor.dir/vnd.andromo.youtubefeed.channel", resolver.getType(FeedContract.ChannelContract.CONTENT_URI));
        assertEquals("vnd.android.cursor.item/vnd.andromo.youtubefeed.channel", resolver.getType(channel));
        assertEquals("vnd.android.cursor.dir/vnd.andromo.youtubefeed.entry", resolver.getType(FeedContract.EntryContract.CONTENT_URI));
        assertEquals("vnd.android.cursor.item/vnd.andromo.youtubefeed.entry", resolver.getType(first));
        assertEquals("vnd.android.cursor.dir/vnd.andromo.youtubefeed.entry", resolver.getType(Uri.parse(ENTRIES_LIST + 8)));
        // A path the provider does not match makes query throw IllegalArgumentException.
        Uri unknown = Uri.parse("content://com.Cytalix.Language.Signs.Expressions.Gesture.provider.YouTubeFeed/other");
        try {
            resolver.query(unknown, null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // Inserting through the per-channel list URI is also rejected with
            // IllegalArgumentException.
            resolver.insert(Uri.parse(ENTRIES_LIST + 8), new ContentValues());
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void recreatingTheProviderKeepsTheNewestHundredOfABigChannel() {
        // Channel 1 is created first, so that its max-items preference can be set to 150.
        resolver.insert(FeedContract.ChannelContract.CONTENT_URI, new ContentValues());
        ChannelPrefs.setMaxItems(RuntimeEnvironment.getApplication(), 1, 150);
        for (int i = 0; i < 250; i++) {
            ContentValues values = entry(1, "v" + i, "t" + i);
            // Minutes and seconds taken from i make each pubdate later than the one before; for
            // example, i = 150 gives 00:02:30.
            values.put("pubdate", String.format("2026-01-01 00:%02d:%02d", i / 60, i % 60));
            resolver.insert(FeedContract.EntryContract.CONTENT_URI, values);
        }

        // Creating the provider again runs its trim. The 250 entries drop to the newest 100, v150
        // through v249, and the channel's max-items preference is lowered from 150 to 100.
        Robolectric.setupContentProvider(YouTubeFeedProvider.class, "com.Cytalix.Language.Signs.Expressions.Gesture.provider.YouTubeFeed");

        try (Cursor c = resolver.query(Uri.parse(ENTRIES_LIST + 1), null, null, null, "pubdate ASC")) {
            assertEquals(100, c.getCount());
            c.moveToFirst();
            assertEquals("v150", c.getString(c.getColumnIndexOrThrow("video_id")));
        }
        assertEquals(100, ChannelPrefs.getMaxItems(RuntimeEnvironment.getApplication(), 1));
    }
}
