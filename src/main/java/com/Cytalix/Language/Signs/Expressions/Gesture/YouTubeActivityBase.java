/*
 * Drives a screen that lists the entries of one video feed. onCreate reads the feed URL from the
 * subclass, then loadFeed upserts a channel row through the content resolver and uses its
 * last_update to decide whether a fetch is due. If one is due, it registers a receiver for the
 * FEED_PROCESSED broadcast and starts YouTubeService. A CursorLoader with id 1 lists the entry
 * rows for channelId and hands each cursor to swapCursor. The refresh menu item's expanded action
 * view serves as the busy indicator, and pendingRefresh holds a start request made before the menu
 * exists.
 */
package com.Cytalix.Language.Signs.Expressions.Gesture;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.Date;

abstract public class YouTubeActivityBase extends AndromoRecyclerActivity implements LoaderManager.LoaderCallbacks {
    /**
     * Reacts to broadcasts about the awaited fetch; a broadcast reaches the refresh state or the
     * database only when its URL equals feedUrl.
     */
    public class YouTubeResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String url = intent.getStringExtra("URL");
            boolean starting = intent.getBooleanExtra("STARTING", false);
            // The FEED_STARTING action turns the indicator on without checking the URL.
            if (intent.getAction().equals("com.Cytalix.Language.Signs.Expressions.Gesture.intent.action.FEED_STARTING")) {
                startRefreshIndicator();
            } else {
                if ((url != null) && url.equals(feedUrl)) {

                    // STARTING false marks the end of the fetch: the indicator stops, and dropping
                    // this receiver lets loadFeed start another fetch. The channel's last_update
                    // is then stamped with the current date, which the five-minute check in
                    // loadFeed reads later.
                    if (!starting) {
                        stopRefreshIndicator();
                        unregisterResponseReceiver();

                        final String currentDate = TimeUtils.getCurrentDate();
                        ContentResolver contentResolver = getContentResolver();
                        ContentValues values = new ContentValues();
                        values.put("last_update", currentDate);
                        // Stamping last_update here replaces the blank value loadFeed wrote before
                        // starting the service, so only a fetch that reports its end makes the
                        // channel count as fresh.
                        contentResolver.update(FeedContract.ChannelContract.CONTENT_URI, values, "_id=?", new String[]{"" + channelId});
                    } else {

                        startRefreshIndicator();
                    }
                }
            }
        }
    }

    /**
     * Only ever turns the indicator on; turning it off is left to the response receiver.
     */
    public class YouTubeStartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String url = intent.getStringExtra("URL");
            if ((url != null) && url.equals(feedUrl)) {

                startRefreshIndicator();
            }
        }
    }

    /**
     * Set in onCreate to this screen's feed URL; both receivers compare incoming URLs against it.
     */
    private String feedUrl;

    /**
     * Non-null while a fetch started by loadFeed is awaited; loadFeed treats it as its busy flag
     * and starts nothing while it is set.
     */
    private YouTubeResponseReceiver responseReceiver;
    private YouTubeStartReceiver startReceiver;
    /**
     * Captured in onCreateOptionsMenu and null before that, so every indicator change checks it
     * first.
     */
    private MenuItem refreshItem;
    /**
     * Remembers a start request made while refreshItem was null, so onCreateOptionsMenu can replay
     * it.
     */
    private boolean pendingRefresh;
    /**
     * Position of the concrete subclass in the activity_000_classes array, or -1 when it is not
     * listed; looked up once in onCreate.
     */
    int classIndex = -1;
    /**
     * Row id of this feed's channel, -1 until loadFeed reads the row; onCreateLoader filters
     * entries by it.
     */
    private long channelId = -1;


    /**
     * A second call while the receiver is registered does nothing, so the calls from onCreate and
     * then onResume register it only once.
     */
    private void registerStartReceiver() {
        if (startReceiver == null) {

            IntentFilter filter = new IntentFilter("com.Cytalix.Language.Signs.Expressions.Gesture.intent.action.FEED_STARTING");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            startReceiver = new YouTubeStartReceiver();
            registerReceiver(startReceiver, filter);
        }
    }

    /**
     * Read once in onCreate; a null or empty value turns off both loading and the entry loader.
     */
    protected abstract String getFeedUrl();

    /**
     * This does nothing while a response receiver is registered, meaning a fetch is in flight, or
     * when the feed URL is null or empty. The channel insert returns the existing row when the link
     * already matches, so channelId stays the same across calls.
     */
    public final void loadFeed(boolean forceRefresh, boolean nextPage) {

        if (responseReceiver == null && !((feedUrl == null) || (feedUrl.equals("")))) {

            ContentResolver contentResolver = getContentResolver();
            ContentValues values = new ContentValues();
            values.put("title", feedUrl);
            values.put("link", feedUrl);
            Uri channelUri = contentResolver.insert(FeedContract.ChannelContract.CONTENT_URI, values);

            boolean needsRefresh = false;
            final String currentDate = TimeUtils.getCurrentDate();

            Cursor cursor = contentResolver.query(channelUri, null, null, null, null);
            // Without a readable channel row needsRefresh stays false, channelId keeps its old
            // value and no fetch starts.
            if (cursor != null && cursor.moveToFirst()) {

                channelId = ContentUris.parseId(channelUri);

                if (!forceRefresh) {

                    final String lastUpdate = cursor.getString(cursor.getColumnIndexOrThrow("last_update"));
                    if ((lastUpdate == null) || lastUpdate.equals("")) {

                        needsRefresh = true;
                    } else {

                        Date date = TimeUtils.parseDate(lastUpdate);
                        if (date != null) {

                            // Refresh only when the last update is more than five minutes old
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            // Example: last_update 10:00 plus five minutes gives 10:05; at 10:07
                            // compareTo is negative and a fetch starts, at 10:03 it is positive
                            // and the stored entries are kept.
                            calendar.add(Calendar.MINUTE, 5);
                            Date lastUpdateDate = calendar.getTime();
                            Date now = TimeUtils.parseDate(currentDate);
                            // Starting at -1 makes an unparsable current date count as stale as
                            // well.
                            int compare = -1;
                            if (lastUpdateDate != null && now != null) {
                                compare = lastUpdateDate.compareTo(now);
                            }
                            if (compare < 0) {

                                needsRefresh = true;
                            }
                        } else {

                            needsRefresh = true;
                        }
                    }
                } else {

                    needsRefresh = true;
                }

                cursor.close();
            }

            if (needsRefresh) {

                // A forced refresh skips onLoadStarted, so the subclass hears only of automatic
                // loads.
                if (!forceRefresh)
                    onLoadStarted();

                IntentFilter filter = new IntentFilter("com.Cytalix.Language.Signs.Expressions.Gesture.intent.action.FEED_PROCESSED");
                filter.addCategory(Intent.CATEGORY_DEFAULT);

                // Registered before the service starts, so the finishing broadcast cannot arrive
                // before anyone listens.
                responseReceiver = new YouTubeResponseReceiver();
                registerReceiver(responseReceiver, filter);

                ContentValues newValues = new ContentValues();
                newValues.put("last_update", "");
                // Blanking last_update before the fetch means that a fetch which never reports
                // back leaves an empty date, and the next loadFeed fetches again.
                contentResolver.update(FeedContract.ChannelContract.CONTENT_URI, newValues, "_id=?", new String[]{"" + channelId});

                // The service gets the feed URL, the channel row id and the paging flag;
                // REMOVE_ITEMS_NOT_IN_FEED is always true from here.
                Intent msgIntent = new Intent(this, YouTubeService.class);
                msgIntent.putExtra("URL", feedUrl);
                msgIntent.putExtra("CHANNEL_ID", channelId);
                msgIntent.putExtra("REMOVE_ITEMS_NOT_IN_FEED", true);
                msgIntent.putExtra("NEXT_PAGE", nextPage);
                startService(msgIntent);

            } else {

                unregisterResponseReceiver();
            }
        }
    }

    protected abstract void onRefreshStopped();

    protected abstract void onLoadStarted();

    /**
     * Does nothing when no fetch is awaited; clearing the field lets loadFeed start a new fetch.
     */
    protected final void unregisterResponseReceiver() {

        if (responseReceiver != null) {
            unregisterReceiver(responseReceiver);
            responseReceiver = null;
        }
    }

    /**
     * Forces a fetch of the first page regardless of last_update, but still does nothing while a
     * fetch is awaited.
     */
    public final void refresh() {
        loadFeed(true, false);
    }

    /**
     * When the menu does not exist yet, the request is parked in pendingRefresh rather than lost.
     */
    protected final void startRefreshIndicator() {

        if (refreshItem != null) {

            MenuItemCompat.expandActionView(refreshItem);
            pendingRefresh = false;
        } else {

            pendingRefresh = true;
        }
    }

    /**
     * onRefreshStopped runs even when no indicator was shown, and the parked request is cleared so
     * a menu created later does not show a stale indicator.
     */
    protected final void stopRefreshIndicator() {

        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        onRefreshStopped();
        pendingRefresh = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // feedUrl must be set before registerStartReceiver and loadFeed, because the receivers and
        // loadFeed all compare against it.
        feedUrl = getFeedUrl();

        if (classIndex == -1) {
            String classes[] = getResources().getStringArray(R.array.activity_000_classes);
            String currentClass = getClass().getName();
            String packageName = getPackageName() + ".";

            classIndex = -1;
            // Compares the full class name with the package name plus each entry; for example
            // package a.b and entry Foo give a.b.Foo.
            for (int c = 0, len = classes.length; c < len; ++c) {

                if (currentClass.equals(packageName + classes[c])) {
                    classIndex = c;
                    break;
                }
            }
        }

        registerStartReceiver();
        // loadFeed runs before initLoader so that channelId holds the real row id when
        // onCreateLoader builds its selection, instead of -1.
        loadFeed(false, false);

        if (feedUrl != null && !feedUrl.equals("")) {

            // Loader id 1 is the id onLoadFinished accepts.
            getSupportLoaderManager().initLoader(1, null, this);
        }

        LinearLayout adParent = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adParent);
    }

    @Override
    public Loader onCreateLoader(int loaderIndex, Bundle bundle) {
        String[] projection = new String[]{"_id", "title", "video_id", "description", "pubdate", "thumb"};
        String channelIdValue = Long.toString(channelId);
        String filter = "channel_id = ?";
        String[] whereArgs = new String[]{channelIdValue};
        String lastUpdate = null;

        // The stored date is keyed by the channel id as text; when none is stored, every entry of
        // the channel is listed.
        SharedPreferences preferences = getSharedPreferences("com.Cytalix.Language.Signs.Expressions.Gesture.YouTubeRefreshDates", Context.MODE_PRIVATE);
        if (preferences != null) {
            lastUpdate = preferences.getString(channelIdValue, null);
        }

        // Limit the list to entries updated since the stored refresh date of this channel
        String where;
        // last_update is stored as TEXT, so the >= test compares strings.
        if (lastUpdate != null) {

            where = filter + " AND last_update >= ?";
            whereArgs = new String[]{channelIdValue, lastUpdate};
        } else {
            where = filter;
        }

        return new CursorLoader(this, FeedContract.EntryContract.CONTENT_URI, projection, where, whereArgs, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        refreshItem = menu.findItem(R.id.refresh);
        // Replays a start request made before the menu existed.
        if (pendingRefresh) {
            startRefreshIndicator();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adParent = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adParent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Only a cursor from loader 1 replaces the list.
        if (loader.getId() == 1) {
            swapCursor((Cursor) data);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Passing null lets the list release the cursor the loader is about to close.
        swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {

            loadFeed(true, false);
            return true;
        } else {

            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes every registration together with the indicator and the service; a fetch cut off
        // here leaves last_update blank, so the loadFeed in onResume starts it again.
        if (startReceiver != null) {
            unregisterReceiver(startReceiver);
            startReceiver = null;
        }
        unregisterResponseReceiver();
        stopRefreshIndicator();
        stopService(new Intent(this, YouTubeService.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        registerStartReceiver();
        // On first launch this follows the call in onCreate; if that call started a fetch, its
        // registered response receiver makes this call do nothing.
        loadFeed(false, false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
