/*
 * Stores video feed channels and their entries in a local SQLite database and serves them through
 * content URIs. The static UriMatcher turns each URI into a code, and query, insert, update,
 * delete and getType switch on that code to pick the table and any _id or channel_id restriction.
 * Insert is an upsert: channels are keyed on link, and entries on video_id within a channel, so
 * repeated fetches update rows instead of duplicating them. Writes call notifyChange, and query
 * cursors watch the request URI, so loaders on that URI reload. Building the database helper trims
 * large channels and evicts their thumbnails from the Picasso cache.
 */
package com.Cytalix.Language.Signs.Expressions.Gesture;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YouTubeFeedProvider extends ContentProvider {
    /**
     * Owns the database file and trims it as soon as it is built.
     */
    static final class YouTubeFeedDatabaseHelper extends SQLiteOpenHelper {
        Context context;

        YouTubeFeedDatabaseHelper(Context context) {
            super(context, "youtubefeed.db", null, 1);

            // trimOldEntries calls getWritableDatabase, so the database is opened, and created
            // through onCreate when new, before this constructor returns.
            trimOldEntries(context);
            this.context = context;
        }

        // Keeps only the newest 100 entries of every channel holding more than 200
        private void trimOldEntries(Context context) {

            SQLiteDatabase db = getWritableDatabase();
            Cursor cursor = null;

            Cursor channelCursor = db.rawQuery("SELECT * FROM youtubefeed_channel", null);

            if (channelCursor != null) {

                if (channelCursor.moveToFirst()) {

                    do {

                        // Column 0 is _id, the first column declared for youtubefeed_channel.
                        long channelId = channelCursor.getLong(0);
                        // channelId is a long read from the table, so it enters the SQL text as a
                        // plain number.
                        SQLiteStatement statement = db.compileStatement("SELECT COUNT(*) FROM youtubefeed_entry WHERE channel_id=" + channelId);
                        long entriesCount = statement.simpleQueryForLong();
                        statement.close();

                        // Example: a channel with 250 entries exceeds 200, so the 150 rows after
                        // its newest 100 are removed; a channel with 180 entries is left alone.
                        if (entriesCount > 200) {

                            // In SQLite, LIMIT -1 OFFSET 100 means no limit after skipping 100
                            // rows, so this selects every row past the newest 100. pubdate is
                            // TEXT, so newest means greatest in string order.
                            cursor = db.rawQuery("SELECT * FROM youtubefeed_entry WHERE _id in( SELECT _id FROM youtubefeed_entry WHERE channel_id=" + channelId + " ORDER BY pubdate DESC LIMIT -1 OFFSET 100)", null);

                            if (cursor.moveToFirst()) {

                                do {

                                    int thumbIndex = cursor.getColumnIndex("thumb");
                                    if (thumbIndex != -1) {

                                        String url = cursor.getString(thumbIndex);
                                        // Each thumbnail is evicted from Picasso's cache before
                                        // the row that names it is deleted.
                                        Picasso.with(context).invalidate(url);
                                    }
                                } while (cursor.moveToNext());
                            }
                            cursor.close();

                            // Uses the same subquery as the select above, so the deleted rows are
                            // exactly those whose thumbnails were just evicted.
                            db.execSQL("DELETE FROM youtubefeed_entry WHERE _id in( SELECT _id FROM youtubefeed_entry WHERE channel_id=" + channelId + " ORDER BY pubdate DESC LIMIT -1 OFFSET 100)");

                            // A stored per-channel maximum above 100 is lowered to the 100 entries
                            // that remain.
                            long maxItems = ChannelPrefs.getMaxItems(context, channelId);
                            if (maxItems > 100) {
                                ChannelPrefs.setMaxItems(context, channelId, 100);
                            }
                        }

                    } while (channelCursor.moveToNext());
                }
            }
            if (channelCursor != null) {
                channelCursor.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {

            // title and link are both UNIQUE, so SQLite rejects a new channel row that repeats
            // either value.
            db.execSQL("CREATE TABLE youtubefeed_channel (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT UNIQUE,link TEXT UNIQUE,last_update TEXT);");
            // pubdate orders the trimming and the entry lists, and last_update is what the
            // activity's loader filters on.
            db.execSQL("CREATE TABLE youtubefeed_entry (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER,title TEXT,video_id TEXT,description TEXT,pubdate TEXT,thumb TEXT,has_been_read boolean,last_update TEXT);");
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            assert newVersion == 1;

            // With newVersion 1, the tables are dropped and rebuilt only for an oldVersion other
            // than 1. The image cache is cleared at the same time, so no thumbnails of the dropped
            // rows stay cached.
            if (newVersion != 1 || oldVersion <= 0 || oldVersion > 1) {
                db.execSQL("DROP TABLE IF EXISTS youtubefeed_channel");
                db.execSQL("DROP TABLE IF EXISTS youtubefeed_entry");
                PicassoTools.clearCache(Picasso.with(context));
                onCreate(db);
            }
        }
    }

    /**
     * Code 7 is registered, but every provider method sends it to its unknown-URI path and throws.
     */
    private static final UriMatcher uriMatcher;
    private static HashMap<String, String> channelProjection;
    private static HashMap<String, String> entryProjection;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // 1: channels, 2: channel id, 7: channel icon
        uriMatcher.addURI("com.Cytalix.Language.Signs.Expressions.Gesture.provider.YouTubeFeed", "channels", 1);
        uriMatcher.addURI("com.Cytalix.Language.Signs.Expressions.Gesture.provider.YouTubeFeed", "channels/#", 2);
        uriMatcher.addURI("com.Cytalix.Language.Signs.Expressions.Gesture.provider.YouTubeFeed", "channels/#/icon", 7);

        // 3: entries, 4: entry id, 5: entries of a channel
        uriMatcher.addURI("com.Cytalix.Language.Signs.Expressions.Gesture.provider.YouTubeFeed", "entries", 3);
        uriMatcher.addURI("com.Cytalix.Language.Signs.Expressions.Gesture.provider.YouTubeFeed", "entries/#", 4);
        uriMatcher.addURI("com.Cytalix.Language.Signs.Expressions.Gesture.provider.YouTubeFeed", "entrieslist/#", 5);

        // Identity maps: once a projection map is set, SQLiteQueryBuilder rejects requested
        // columns that are not listed, so list queries can ask only for these columns.
        channelProjection = new HashMap<String, String>();
        channelProjection.put("_id", "_id");
        channelProjection.put("title", "title");
        channelProjection.put("last_update", "last_update");
        channelProjection.put("link", "link");

        entryProjection = new HashMap<String, String>();
        entryProjection.put("_id", "_id");
        entryProjection.put("channel_id", "channel_id");
        entryProjection.put("title", "title");
        entryProjection.put("video_id", "video_id");
        entryProjection.put("description", "description");
        entryProjection.put("pubdate", "pubdate");
        entryProjection.put("thumb", "thumb");
        entryProjection.put("has_been_read", "has_been_read");
        entryProjection.put("last_update", "last_update");
    }

    /**
     * Returns the _id of the channel whose link matches, or null if none does. Column 0 is _id
     * because it is the first column declared for the table.
     */
    private static Long findChannelId(SQLiteDatabase db, String link) {
        Long channelId = null;
        Cursor channelCursor = null;
        try {

            // link is a bound argument, so any link text, the empty one included, is matched
            // literally.
            channelCursor = db.rawQuery("SELECT * FROM youtubefeed_channel WHERE link=?", new String[]{link});
            if (channelCursor.moveToFirst()) {
                channelId = channelCursor.getLong(0);
            }
        } finally {

            if (channelCursor != null) {
                channelCursor.close();
            }
        }
        return channelId;
    }

    /**
     * Returns the first entry row with this video id in this channel as a map from column name to
     * text. It returns null when videoId is null or empty, or when no row matches.
     */
    private static Map<String, String> findEntry(SQLiteDatabase db, long channelId, String videoId) {

        Map<String, String> values = null;
        if (videoId != null && videoId.length() > 0) {

            Cursor itemsCursor = null;
            try {

                List<Object> argsArray = new ArrayList();
                argsArray.add(videoId);
                argsArray.add(Long.toString(channelId));

                itemsCursor = db.rawQuery("SELECT * FROM youtubefeed_entry WHERE video_id=? AND channel_id=?", argsArray.toArray(new String[argsArray.size()]));
                if (itemsCursor.moveToFirst()) {

                    Long entryId = itemsCursor.getLong(0);

                    values = new HashMap<String, String>();
                    values.put("_id", Long.toString(entryId));

                    // _id is already stored above, so the loop starts at column 1; every other
                    // value is read as text, whatever type it was stored as.
                    for (int c = 1, len = itemsCursor.getColumnCount(); c < len; ++c) {

                        values.put(itemsCursor.getColumnName(c), itemsCursor.getString(c));
                    }
                }
            } finally {

                if (itemsCursor != null) {
                    itemsCursor.close();
                }
            }
        }
        return values;
    }

    /**
     * Checks every key with no early exit. Two nulls count as equal and one null counts as a
     * change; otherwise equals decides, so a new value that is not a String never equals the
     * stored text.
     */
    private static boolean hasChanges(Map<String, String> dbValues, ContentValues newValues, List<String> keys) {
        boolean ret = false;
        for (String key : keys) {

            Object val1 = dbValues.get(key);
            Object val2 = newValues.get(key);

            boolean changed = (val1 != null && val2 != null) ? (!val1.equals(val2)) : (val1 != val2);
            if (changed) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Created in onCreate; every provider method opens the database through it.
     */
    private YouTubeFeedDatabaseHelper dbHelper;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int count;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String table = "";
        // Cases 2 and 4 fall through into 1 and 3: they first add the row id to the selection,
        // then share the table choice. Example: channels/5 with selection title=? becomes _id=5
        // AND (title=?).
        switch (uriMatcher.match(uri)) {

            case 2:
                String channelId = uri.getPathSegments().get(1);
                selection = "_id=" + channelId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
            case 1:
                table = "youtubefeed_channel";
                break;

            case 4:
                String entryId = uri.getPathSegments().get(1);
                selection = "_id=" + entryId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
            case 3:
                table = "youtubefeed_entry";
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        count = db.delete(table, selection, selectionArgs);

        // Observers of the request URI are notified even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Codes 3 and 5 both describe lists of entries and so share one type.
        switch (uriMatcher.match(uri)) {

            case 1:
                return "vnd.android.cursor.dir/vnd.andromo.youtubefeed.channel";
            case 2:
                return "vnd.android.cursor.item/vnd.andromo.youtubefeed.channel";
            case 3:
                return "vnd.android.cursor.dir/vnd.andromo.youtubefeed.entry";
            case 4:
                return "vnd.android.cursor.item/vnd.andromo.youtubefeed.entry";
            case 5:
                return "vnd.android.cursor.dir/vnd.andromo.youtubefeed.entry";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        ContentValues newValues;
        if (values != null) {

            // Copying lets the defaults below be added without changing the caller's
            // ContentValues.
            newValues = new ContentValues(values);
        } else {

            newValues = new ContentValues();
        }

        int matching = uriMatcher.match(uri);

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Inserting a channel is an upsert keyed on link. Missing fields get defaults,
        // and an existing match returns its URI without writing or notifying.
        if (matching == 1) {

            if (!newValues.containsKey("title")) {
                Resources r = Resources.getSystem();
                // A missing title becomes the system's untitled string.
                newValues.put("title", r.getString(android.R.string.untitled));
            }

            if (!newValues.containsKey("link")) {
                newValues.put("link", "");
            }

            if (!newValues.containsKey("last_update")) {
                newValues.put("last_update", "");
            }

            // The lookup uses link only, so an existing row with that link is returned as it is,
            // and the other supplied values are not written to it.
            Long channelId = findChannelId(db, (String) newValues.get("link"));
            if (channelId == null) {

                final String tempColumnHack = "title";
                // Naming title as the null-column hack lets SQLite insert a row even when no
                // values are given; the defaults above fill every column anyway.
                long rowId = db.insert("youtubefeed_channel", tempColumnHack, newValues);

                if (rowId >= 0) {

                    Uri channelUri = ContentUris.withAppendedId(FeedContract.ChannelContract.CONTENT_URI, rowId);
                    assert channelUri != null;
                    getContext().getContentResolver().notifyChange(channelUri, null);
                    return channelUri;
                }

                throw new IllegalStateException("could not insert content values: " + newValues);
            }

            return ContentUris.withAppendedId(FeedContract.ChannelContract.CONTENT_URI, channelId);
        } else if (matching == 3) {

            if (!newValues.containsKey("channel_id")) {

                // The default is put as a Long because the cast below reads channel_id as a Long.
                newValues.put("channel_id", Long.valueOf(0));
            }

            if (!newValues.containsKey("title")) {
                Resources r = Resources.getSystem();
                newValues.put("title", r.getString(android.R.string.untitled));
            }

            if (!newValues.containsKey("video_id")) {
                newValues.put("video_id", "");
            }

            if (!newValues.containsKey("description")) {
                newValues.put("description", "");
            }

            if (!newValues.containsKey("pubdate")) {
                // Missing pubdate becomes the current date, so an entry without one sorts as
                // newest.
                newValues.put("pubdate", TimeUtils.getCurrentDate());
            }

            if (!newValues.containsKey("thumb")) {
                newValues.put("thumb", "");
            }

            if (!newValues.containsKey("has_been_read")) {
                newValues.put("has_been_read", false);
            }

            // An absent or empty last_update becomes the current date, so an inserted or updated
            // entry passes the loader's last_update filter from then on.
            if (!newValues.containsKey("last_update") || newValues.get("last_update").equals("")) {
                newValues.put("last_update", TimeUtils.getCurrentDate());
            }

            Long channelId = (Long) newValues.get("channel_id");

            String videoId = (String) newValues.get("video_id");

            Long entryId = null;

            // Identity is the pair of video id and channel, so the same video id in two channels
            // gives two rows.
            Map<String, String> dbValues = findEntry(db, channelId, videoId);

            if (dbValues == null) {

                // Any failure in this block, including the IllegalStateException for a rejected
                // row, ends in a null return instead of an exception.
                try {
                    final String tempColumnHack = "title";
                    long rowId = db.insert("youtubefeed_entry", tempColumnHack, newValues);

                    if (rowId >= 0) {
                        entryId = rowId;
                    } else {

                        throw new IllegalStateException("could not insert content values: " + newValues);
                    }

                    Uri entryUri = ContentUris.withAppendedId(FeedContract.EntryContract.CONTENT_URI, entryId);
                    db.update("youtubefeed_entry", newValues, "_id=?", new String[]{String.valueOf(entryId)});

                    assert entryUri != null;
                    getContext().getContentResolver().notifyChange(entryUri, null);

                    return entryUri;
                } catch (Exception e) {

                    e.getMessage();
                    return null;
                }
            } else {

                // findEntry always puts _id, so entryId is set for the URI returned below.
                String entry = dbValues.get("_id");

                if (entry != null) {

                    entryId = Long.parseLong(entry);
                }

                // Only changes of the visible fields notify observers
                boolean notify = hasChanges(dbValues, newValues, Arrays.asList(new String[]{"title", "video_id", "pubdate", "thumb"}));
                // description and last_update changes are written without notifying. Example: if
                // only last_update differs, update is true and notify false. With no change at all
                // nothing is written, and the return at the end hands back the existing row's URI.
                boolean update = notify || hasChanges(dbValues, newValues, Arrays.asList(new String[]{"description", "last_update"}));

                if (update) {

                    Uri entryUri = ContentUris.withAppendedId(FeedContract.EntryContract.CONTENT_URI, entryId);
                    db.update("youtubefeed_entry", newValues, "_id=?", new String[]{String.valueOf(entryId)});

                    assert entryUri != null;
                    if (notify) {
                        getContext().getContentResolver().notifyChange(entryUri, null);
                    }

                    return entryUri;
                }
            }

            return ContentUris.withAppendedId(FeedContract.EntryContract.CONTENT_URI, entryId);
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public boolean onCreate() {
        // Building the helper runs the trim, so over-full channels are cut before the provider
        // serves its first request.
        dbHelper = new YouTubeFeedDatabaseHelper(getContext());
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {

        // Only single-entry URIs are accepted, and the file is resolved by
        // ContentProvider.openFileHelper.
        if (uriMatcher.match(uri) == 4) {

            try {

                return openFileHelper(uri, mode);
            } catch (FileNotFoundException e) {

                // Rethrown without the original exception's message.
                throw new FileNotFoundException();
            }
        } else {

            throw new IllegalArgumentException("openFile only supported for entry id");
        }
    }

    @Override
    public Cursor query(
            Uri uri,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder) {

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String orderBy = null;

        switch (uriMatcher.match(uri)) {

            // Cases 2 and 4 set no projection map, so a single-row query may ask for any column.
            case 1:
                qb.setTables("youtubefeed_channel");
                qb.setProjectionMap(channelProjection);
                break;
            case 2:
                qb.setTables("youtubefeed_channel");
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            case 3:
                qb.setTables("youtubefeed_entry");
                qb.setProjectionMap(entryProjection);
                // List queries default to newest first, and a non-empty sortOrder from the caller
                // overrides this.
                orderBy = "pubdate DESC";
                break;
            case 4:
                qb.setTables("youtubefeed_entry");
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            case 5:
                qb.setTables("youtubefeed_entry");
                // For entrieslist/<id> the channel id is path segment 1, so the list is limited to
                // that channel.
                qb.appendWhere("channel_id=" + uri.getPathSegments().get(1));
                qb.setProjectionMap(entryProjection);
                orderBy = "pubdate DESC";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        String sortBy = !TextUtils.isEmpty(sortOrder) ? sortOrder : orderBy;
        Cursor c = qb.query(
                dbHelper.getReadableDatabase(),
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortBy
        );

        // The cursor watches the request URI, so a notifyChange that covers it from insert, update
        // or delete tells the cursor's observers to reload.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        int count;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String table = "";
        switch (uriMatcher.match(uri)) {

            // Falls through into case 1 as in delete: the row id is added to the selection, then
            // the table is chosen.
            case 2:
                String channelId = uri.getPathSegments().get(1);
                selection = "_id=" + channelId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
            case 1:
                table = "youtubefeed_channel";
                break;
            case 4:
                String entryId = uri.getPathSegments().get(1);
                selection = "_id=" + entryId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
            case 3:
                table = "youtubefeed_entry";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        count = db.update(table, values, selection, selectionArgs);
        // Observers are notified even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
