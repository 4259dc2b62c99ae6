/*
 * Fetches each page with a blocking OkHttp call in get, which returns null and sets errorMessage
 * on any failure, so callers must run off the main thread. refreshChannel first turns a channels
 * response into a playlistItems request. All three refresh methods then share readVideos, which
 * walks the pages and inserts each video through storeVideo. Per-channel state lives in two
 * preference files, the next page token here and the item cap in ChannelPrefs, and readVideos
 * saves both only after every page it read succeeded.
 */
package com.Cytalix.Language.Signs.Expressions.Gesture;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads a YouTube Data API v3 feed (channels, playlistItems or search) and stores its videos
 * through YouTubeFeedProvider. Each refresh method is true when the feed was read and stored;
 * otherwise errorMessage tells why.
 */
public class YouTubeFeedHandler {
    /**
     * A request that failed: no answer, or an HTTP error status.
     */
    static final int ERROR_REQUEST = 52;
    /**
     * An answer whose body is not the JSON that the request kind gives.
     */
    static final int ERROR_BODY = 53;

    /**
     * Preference order for the stored thumbnail: the first size present wins, so an item with only
     * high and default stores the high URL.
     */
    private static final String[] THUMBNAIL_SIZES = {"medium", "high", "default"};

    final OkHttpClient client = new OkHttpClient();
    /**
     * Set on each failure and never cleared by a success, so read it only after a refresh has
     * returned false.
     */
    String errorMessage;
    private final Context context;

    public YouTubeFeedHandler(Context context) {
        this.context = context;
    }

    public void setError(int code) {
        errorMessage = context.getString(R.string.youtube_feed_error, code);
    }

    /**
     * Reads the channel's uploads playlist id, then that playlist's items, with the feed URL's
     * other parameters.
     */
    public boolean refreshChannel(Uri feedUri, long channelId, ContentResolver resolver, boolean nextPage) {
        JSONObject channels = get(feedUri);
        if (channels == null) {
            return false;
        }
        String uploads;
        try {
            // Only the first channel in items is used; an empty items array throws JSONException
            // and is reported as ERROR_BODY.
            uploads = channels.getJSONArray("items").getJSONObject(0).getJSONObject("contentDetails")
                    .getJSONObject("relatedPlaylists").getString("uploads");
        } catch (JSONException e) {
            setError(ERROR_BODY);
            return false;
        }
        String path = feedUri.getPath();
        // Replaces the last path segment, e.g. /youtube/v3/channels becomes
        // /youtube/v3/playlistItems, keeping the scheme and host.
        Uri.Builder playlist = feedUri.buildUpon().clearQuery().path(path.substring(0, path.lastIndexOf('/') + 1) + "playlistItems");
        for (String name : feedUri.getQueryParameterNames()) {
            // id and part describe the channel request, so they are dropped and replaced below;
            // every other parameter is copied unchanged.
            if (!name.equals("id") && !name.equals("part")) {
                playlist.appendQueryParameter(name, feedUri.getQueryParameter(name));
            }
        }
        playlist.appendQueryParameter("part", "snippet").appendQueryParameter("playlistId", uploads);
        return readVideos(playlist.build(), channelId, resolver, nextPage);
    }

    public boolean refreshPlaylistItems(Uri feedUri, long channelId, ContentResolver resolver, boolean nextPage) {
        return readVideos(feedUri, channelId, resolver, nextPage);
    }

    public boolean refreshSearch(Uri feedUri, long channelId, ContentResolver resolver, boolean nextPage) {
        return readVideos(feedUri, channelId, resolver, nextPage);
    }

    /**
     * A full refresh reads pages until it holds the channel's cap (at least one page) or the feed
     * ends. A next-page load reads the page after the last one read and raises the cap by what it
     * added. The token of the page after the last one read is kept per channel.
     */
    private boolean readVideos(Uri feedUri, long channelId, ContentResolver resolver, boolean nextPage) {
        SharedPreferences pageTokens = context.getSharedPreferences("com.Cytalix.Language.Signs.Expressions.Gesture.YouTubePageTokens", Context.MODE_PRIVATE);
        String channelKey = String.valueOf(channelId);
        // This is 0 for a channel that was never refreshed, which makes a full refresh stop after
        // its first page.
        int maxItems = ChannelPrefs.getMaxItems(context, channelId);
        String pageToken = nextPage ? pageTokens.getString(channelKey, null) : null;
        if (nextPage && pageToken == null) {
            // The feed has no page after the last one read.
            return true;
        }
        int added = 0;
        // Example of a full refresh with a cap of 30 and 25 videos per page: page one adds 25,
        // which is below 30, so a second page is read. After 50 videos the loop stops and the cap
        // becomes max(30, 50) = 50. A next-page load runs the body once, whatever the cap.
        do {
            Uri pageUri = pageToken == null ? feedUri : feedUri.buildUpon().appendQueryParameter("pageToken", pageToken).build();
            JSONObject page = get(pageUri);
            // Returning here skips the saves below, so the saved token and the cap stay as they
            // were, although entries from earlier pages remain inserted.
            if (page == null) {
                return false;
            }
            try {
                JSONArray items = page.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    if (storeVideo(items.getJSONObject(i), channelId, resolver)) {
                        added++;
                    }
                }
            } catch (JSONException e) {
                setError(ERROR_BODY);
                return false;
            }
            // A missing nextPageToken gives null, which ends the loop and is then saved as the
            // feed's end.
            pageToken = page.optString("nextPageToken", null);
        } while (!nextPage && pageToken != null && added < maxItems);

        // Saving null removes the key, so the next next-page load returns true without making a
        // request.
        pageTokens.edit().putString(channelKey, pageToken).commit();
        // After a next-page load, a cap of 50 plus 25 added gives 75, so a later full refresh
        // reads at least that many again. A full refresh keeps the larger of the old cap and what
        // it read.
        ChannelPrefs.setMaxItems(context, channelId, nextPage ? maxItems + added : Math.max(maxItems, added));
        return true;
    }

    /**
     * Inserts one video; false for an item without a video id, such as a channel in search
     * results. The id is in id.videoId for search and in snippet.resourceId.videoId for
     * playlistItems.
     */
    private static boolean storeVideo(JSONObject item, long channelId, ContentResolver resolver) throws JSONException {
        JSONObject snippet = item.getJSONObject("snippet");
        // Search items have an id object. playlistItems carry a string id, for which optJSONObject
        // gives null, so the resourceId path is taken.
        JSONObject id = item.optJSONObject("id");
        String videoId = (id != null ? id : snippet.getJSONObject("resourceId")).optString("videoId");
        if (videoId.isEmpty()) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("channel_id", channelId);
        values.put("title", snippet.optString("title"));
        values.put("video_id", videoId);
        values.put("description", snippet.optString("description"));
        // The pattern covers the date only up to the seconds. parse ignores any trailing text such
        // as fractional seconds or a zone letter, which is why the zone is fixed to UTC here.
        SimpleDateFormat published = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        published.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            values.put("pubdate", TimeUtils.formatDate(published.parse(snippet.optString("publishedAt"))));
        } catch (ParseException e) {
            // The provider dates an entry without pubdate now.
        }
        JSONObject thumbnails = snippet.optJSONObject("thumbnails");
        for (int i = 0; thumbnails != null && i < THUMBNAIL_SIZES.length; i++) {
            JSONObject thumbnail = thumbnails.optJSONObject(THUMBNAIL_SIZES[i]);
            if (thumbnail != null) {
                values.put("thumb", thumbnail.optString("url"));
                break;
            }
        }
        resolver.insert(FeedContract.EntryContract.CONTENT_URI, values);
        return true;
    }

    private JSONObject get(Uri uri) {
        Request request = new Request.Builder().url(uri.toString()).build();
        // try-with-resources closes the response and its body on every path, including the
        // failures below.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                setError(ERROR_REQUEST);
                return null;
            }
            // An empty or non-object body throws JSONException and is reported as ERROR_BODY.
            return new JSONObject(response.body().string());
        } catch (IOException e) {
            setError(ERROR_REQUEST);
            return null;
        } catch (JSONException e) {
            setError(ERROR_BODY);
            return null;
        }
    }
}
