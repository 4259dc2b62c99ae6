/*
 * For each intent that has extras: broadcast FEED_STARTING, store today's date for a full refresh,
 * check connectivity, then pick one of three YouTubeFeedHandler refresh methods by the URL's last
 * path segment. On failure it shows a toast. After a successful full refresh it can delete stale
 * entries, and it sends FEED_PROCESSED when the static request counter drops back to zero. Intents
 * without extras are ignored entirely. channelId and currentUrl are instance fields that each
 * intent overwrites. Toasts are posted through a Handler made in onCreate, so they show on the
 * service's creating thread and not on the worker thread.
 */
package com.Cytalix.Language.Signs.Expressions.Gesture;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

/**
 * Refreshes a YouTube feed on a worker thread and broadcasts when processing starts and ends.
 */
public class YouTubeService extends IntentService {
    /**
     * Static, so it is shared across service instances. It is incremented after the starting
     * broadcast and decremented after the refresh. It is decremented even when the refresh fails
     * or there is no connection.
     */
    private static int runningRequests = 0;

    /**
     * -1 until an intent with extras arrives. Bundle.getLong gives 0 when CHANNEL_ID is absent.
     */
    private long   channelId = -1;
    private String currentUrl = "";
    /**
     * Built in onCreate, so it belongs to the thread that created the service.
     */
    private Handler handler = null;

    public YouTubeService() {
        super("YouTubeService");
    }

    private void showToast(String message) {
        // Before onCreate the handler is null and the message is dropped.
        if (handler != null) {
            handler.post(new ToastRunnable(message, getApplicationContext()));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        handler = new Handler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Gets data from the incoming Intent
        Bundle extras = intent.getExtras();
        // Reset on each intent. getString below returns null if URL is absent, and the URL check
        // before dispatch handles that.
        currentUrl = "";
        if (extras != null) {
            channelId = extras.getLong("CHANNEL_ID");
            currentUrl = extras.getString("URL");

            // For the given category, sends a message to any other interested receivers
            Intent startingBroadcastIntent = new Intent();
            startingBroadcastIntent.setAction("com.Cytalix.Language.Signs.Expressions.Gesture.intent.action.FEED_STARTING");
            startingBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            startingBroadcastIntent.putExtra("URL", currentUrl);
            startingBroadcastIntent.putExtra("STARTING", true);
            sendBroadcast(startingBroadcastIntent);

            runningRequests++;

            boolean refreshLoadMore = extras.getBoolean("NEXT_PAGE", false);
            String lastUpdate = TimeUtils.getCurrentDate(); // Current date, saved as the last refresh date

            // Next-page loads leave the stored refresh date untouched.
            if (!refreshLoadMore) {
                // The date is stored under the channel id as a string: channel 7 is stored under
                // key "7".
                String channelKey = String.valueOf(channelId);
                SharedPreferences prefs = getSharedPreferences("com.Cytalix.Language.Signs.Expressions.Gesture.YouTubeRefreshDates", MODE_PRIVATE);
                if (prefs != null) {
                    SharedPreferences.Editor edit = prefs.edit();
                    if (edit != null) {
                        edit.putString(channelKey, lastUpdate);
                        // commit writes synchronously, which blocks only this worker thread.
                        edit.commit();
                    }
                }
            }

            ContentResolver contentResolver = getContentResolver();

            boolean isDataConnection;
            // Connectivity is asked of ConnectivityManager only when isHostReachable returns
            // false.
            if (!NetworkUtils.isHostReachable("http://www.youtube.com/")) {
                // The network state permission is looked up only once
                if (!NetworkUtils.permissionChecked) {
                    NetworkUtils.hasNetworkStatePermission = getApplicationContext()
                            .checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == PackageManager.PERMISSION_GRANTED;
                    NetworkUtils.permissionChecked = true;
                }
                NetworkInfo activeNetworkInfo = null;
                // Without ACCESS_NETWORK_STATE the network info stays null, and the request is
                // treated as offline.
                if (NetworkUtils.hasNetworkStatePermission) {
                    activeNetworkInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                }
                isDataConnection = activeNetworkInfo != null && activeNetworkInfo.isConnected();
            } else {
                isDataConnection = true;
            }
            boolean feedRefreshResult = false;
            String refreshMessage;
            if (isDataConnection) { //network connection is available
                YouTubeFeedHandler parser = new YouTubeFeedHandler(this);

                // A null or empty URL, or a parser with no client, skips dispatch.
                // feedRefreshResult then stays false, and the parser's errorMessage is shown.
                if ((currentUrl != null) && (!currentUrl.equals("")) && (parser.client != null)) {
                    Uri feedUri = Uri.parse(currentUrl);

                    if (feedUri != null) {
                        int urlPath = -1;
                        if (feedUri != null) {
                            // For a URI ending in "/v3/search", the last segment is "search", so
                            // urlPath is 2 and refreshSearch runs.
                            String path = feedUri.getLastPathSegment();
                            if ((path == null) || (path.equals(""))) {
                                urlPath = -1;
                            } else if (path.equals("channels")) {
                                urlPath = 0;
                            } else if (path.equals("playlistItems")) {
                                urlPath = 1;
                            } else if (path.equals("search")) {
                                urlPath = 2;
                            }
                        }

                        switch (urlPath) {
                            case 0:
                                feedRefreshResult = parser.refreshChannel(feedUri, channelId, contentResolver, refreshLoadMore);
                                break;

                            case 1:
                                feedRefreshResult = parser.refreshPlaylistItems(feedUri, channelId, contentResolver, refreshLoadMore);
                                break;

                            case 2:
                                feedRefreshResult = parser.refreshSearch(feedUri, channelId, contentResolver, refreshLoadMore);
                                break;

                            // An unknown, null or empty segment sets error 51 on the parser and
                            // leaves the result false.
                            default:
                                parser.setError(51);
                                break;
                        }
                    }
                }
                if (!feedRefreshResult) { // refresh failed
                    // This message comes from the parser, so whatever that handler stored before
                    // failing is what the toast shows.
                    refreshMessage = parser.errorMessage; // error refreshing data message is set inside the handler
                    showToast(refreshMessage);
                }
            } else {
                // The offline message comes from the service's own string resource, not from the
                // parser.
                refreshMessage = getString(R.string.no_data_connection); // error connecting message is set in the service
                showToast(refreshMessage);
            }

            // Decremented before the delete below.
            runningRequests--;

            // Removes this channel's entries whose last_update is earlier than the date saved at
            // the start of this request. Only after a successful full refresh, never on a
            // next-page load, so a failed or offline refresh keeps the stored entries.
            if (feedRefreshResult && extras.getBoolean("REMOVE_ITEMS_NOT_IN_FEED", false) && !refreshLoadMore) {
                String where = "channel_id= ? AND last_update < ?";
                // The cutoff is the same lastUpdate string captured before the refresh started.
                String[] selectionArgs = {String.valueOf(channelId), lastUpdate};
                contentResolver.delete(FeedContract.EntryContract.CONTENT_URI, where, selectionArgs);
            }

            // Failed and offline requests also reach this point, so receivers get FEED_PROCESSED
            // either way. The URL extra lets them match it with FEED_STARTING.
            if (runningRequests == 0) {
                // For the given category, sends a message to any other interested receivers
                Intent processedBroadcastIntent = new Intent();
                processedBroadcastIntent.setAction("com.Cytalix.Language.Signs.Expressions.Gesture.intent.action.FEED_PROCESSED");
                processedBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                processedBroadcastIntent.putExtra("URL", currentUrl);
                processedBroadcastIntent.putExtra("STARTING", false);
                sendBroadcast(processedBroadcastIntent);
            }
        }
    }

    /**
     * Posted to the service's handler, so the Toast is built and shown on that handler's thread.
     */
    static final class ToastRunnable implements Runnable {
        private final String message;
        private final Context context;

        public ToastRunnable(String message, Context context) {
            this.message = message;
            // Stores the application context of whatever context is passed in, not the context
            // itself.
            this.context = context.getApplicationContext();
        }

        @Override
        public final void run() {
            if (context != null) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }
}
