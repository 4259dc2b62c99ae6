/*
 * Runs YouTubeService on this thread against a local HTTP server built from a TSV data file, then
 * reads back the entries, broadcasts and toasts it leaves. setUp starts the server on port 0,
 * builds the API base from the port the server reports, resets NetworkUtils.permissionChecked and
 * grants the network-state permission; tearDown stops the server. The static helpers are also used
 * by Youtube186439Test.
 */
package com.Cytalix.Language.Signs.Expressions.Gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import youtube.YouTubeDataApi;

@RunWith(RobolectricTestRunner.class)
public class YouTubeServiceTest {
    private Application app;
    private HttpServer server;
    private String api;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = YouTubeDataApi.start(0, Paths.get("stubs/youtube/youtube-data.tsv"));
        api = "http://localhost:" + server.getAddress().getPort() + "/youtube/v3/";
        // The flag is static and outlives a single test, so it is reset before each test grants
        // the permission.
        NetworkUtils.permissionChecked = false;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Builds the intent the service reads: the feed URL, the target channel, removal of stored
     * entries the feed no longer lists, and whether to fetch the following page instead of the
     * first.
     */
    static Intent refresh(String url, long channelId, boolean nextPage) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YouTubeService.class);
        intent.putExtra("URL", url);
        intent.putExtra("CHANNEL_ID", channelId);
        intent.putExtra("REMOVE_ITEMS_NOT_IN_FEED", true);
        intent.putExtra("NEXT_PAGE", nextPage);
        return intent;
    }

    /**
     * onHandleIntent runs on this thread. Idling the main looper afterwards delivers what the
     * service posted to it, such as toasts.
     */
    static void run(Intent intent) {
        Robolectric.buildService(YouTubeService.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> videoIds(long channelId) {
        List<String> ids = new ArrayList<>();
        // No sort order is given, so the ids come in the provider's default order, which puts the
        // newest first.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(FeedContract.EntryContract.CONTENT_URI,
                null, "channel_id=?", new String[]{String.valueOf(channelId)}, null)) {
            while (c.moveToNext()) {
                ids.add(c.getString(c.getColumnIndexOrThrow("video_id")));
            }
        }
        return ids;
    }

    /** An entry last updated long before any refresh of this test. */
    static void storeOldEntry(long channelId, String videoId) {
        ContentValues values = new ContentValues();
        values.put("channel_id", channelId);
        values.put("video_id", videoId);
        // This last_update is earlier than any refresh in these tests, so removing items not in
        // the feed applies to this row.
        values.put("last_update", "2000-01-01 00:00:00");
        RuntimeEnvironment.getApplication().getContentResolver().insert(FeedContract.EntryContract.CONTENT_URI, values);
    }

    @Test
    public void playlistRefreshStoresPagesNewestFirstAndDropsStaleEntries() {
        String url = api + "playlistItems?part=snippet&playlistId=UUgestureLessons0000001";
        // The first page stores five videos, 30 down to 26, newest first.
        run(refresh(url, 7, false));
        assertEquals(List.of("gl000000030", "gl000000029", "gl000000028", "gl000000027", "gl000000026"), videoIds(7));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // A refresh broadcasts FEED_STARTING and then FEED_PROCESSED, and the second one carries
        // the URL that was requested.
        assertEquals("com.Cytalix.Language.Signs.Expressions.Gesture.intent.action.FEED_STARTING", broadcasts.get(0).getAction());
        assertEquals("com.Cytalix.Language.Signs.Expressions.Gesture.intent.action.FEED_PROCESSED", broadcasts.get(1).getAction());
        assertEquals(url, broadcasts.get(1).getStringExtra("URL"));
        try (Cursor c = app.getContentResolver().query(FeedContract.EntryContract.CONTENT_URI, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("Lesson 30: Fingerspelling (part 2)", c.getString(c.getColumnIndexOrThrow("title")));
            assertEquals("2026-07-27 15:00:00", c.getString(c.getColumnIndexOrThrow("pubdate")));
            // The thumbnail is built on the API server's host, with vi, the video id and
            // mqdefault.jpg as its path.
            assertEquals(api.replace("youtube/v3/", "vi/gl000000030/mqdefault.jpg"), c.getString(c.getColumnIndexOrThrow("thumb")));
        }

        // NEXT_PAGE adds the following five, 25 down to 21, beside the first page: ten rows, with
        // the oldest of them, 21, last.
        run(refresh(url, 7, true));
        assertEquals(10, videoIds(7).size());
        assertEquals("gl000000021", videoIds(7).get(9));

        storeOldEntry(7, "gone");
        // A first-page refresh with removal drops the stale row gone, but keeps the five rows from
        // page two even though this fetch did not return them.
        run(refresh(url, 7, false));
        assertEquals(10, videoIds(7).size());
        assertTrue(!videoIds(7).contains("gone"));
    }

    @Test
    public void channelAndSearchUrlsStoreTheirChannelsVideos() {
        // A channels URL stores that channel's videos, three of them here under maxResults=3. A
        // search URL stores only the videos that match.
        run(refresh(api + "channels?part=contentDetails&id=UCsignExpressions000002&maxResults=3", 8, false));
        assertEquals(List.of("se000000030", "se000000029", "se000000028"), videoIds(8));

        run(refresh(api + "search?part=snippet&channelId=UCgestureLessons0000001&q=numbers&type=video", 9, false));
        assertEquals(List.of("gl000000017", "gl000000002"), videoIds(9));
    }

    @Test
    public void failuresShowAToastAndKeepTheStoredEntries() {
        storeOldEntry(1, "kept");
        // Each failure shows youtube_feed_error with a code: 51 for this videos URL, ERROR_REQUEST
        // for a playlist request with no playlistId, and ERROR_BODY for an unknown channel.
        run(refresh(api + "videos?part=snippet&id=x", 1, false));
        assertEquals(app.getString(R.string.youtube_feed_error, 51), ShadowToast.getTextOfLatestToast());

        run(refresh(api + "playlistItems?part=snippet", 1, false));
        assertEquals(app.getString(R.string.youtube_feed_error, YouTubeFeedHandler.ERROR_REQUEST), ShadowToast.getTextOfLatestToast());

        run(refresh(api + "channels?part=contentDetails&id=UCunknown", 1, false));
        assertEquals(app.getString(R.string.youtube_feed_error, YouTubeFeedHandler.ERROR_BODY), ShadowToast.getTextOfLatestToast());

        // With no active network the toast is no_data_connection instead. Across all four failures
        // the stored entry kept survives.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        run(refresh(api + "playlistItems?part=snippet&playlistId=UUgestureLessons0000001", 1, false));
        assertEquals(app.getString(R.string.no_data_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("kept"), videoIds(1));
    }

    @Test
    public void anIntentWithoutExtrasDoesNothing() {
        // An intent with no extras sends no broadcast and shows no toast.
        run(new Intent(app, YouTubeService.class));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
