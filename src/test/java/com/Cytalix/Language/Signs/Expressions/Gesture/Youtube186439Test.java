/*
 * Drives the Youtube186439 screen end to end. It opens the screen from the launcher's first row,
 * takes the YouTubeService intent the screen starts, and serves it through YouTubeServiceTest.run
 * against a local server. It then checks the two-column grid, the progress shown in the refresh
 * action view, paging by a pull at the bottom, and the up button. Because the list fills
 * asynchronously, waitFor pumps the main looper with real sleeps until a condition holds.
 */
package com.Cytalix.Language.Signs.Expressions.Gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import youtube.YouTubeDataApi;

@RunWith(RobolectricTestRunner.class)
public class Youtube186439Test {
    /**
     * The action of the broadcast that ends a refresh; serve sends it itself after the service has
     * run.
     */
    private static final String PROCESSED = "com.Cytalix.Language.Signs.Expressions.Gesture.intent.action.FEED_PROCESSED";
    private Application app;
    private HttpServer server;
    private String feedUrl;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = YouTubeDataApi.start(0, Paths.get("stubs/youtube/youtube-data.tsv"));
        // The feed URL the screen is configured with. serve checks that started intents carry it
        // and replaces only the part before its API path.
        feedUrl = app.getString(R.string.Youtube186439_youtube_feed_url);
        NetworkUtils.permissionChecked = false;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Checks the condition again after each main-looper idle and 20 ms real sleep, until it holds
     * or the five-second uptime deadline has passed. The final assertTrue makes a timeout fail the
     * test.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = SystemClock.uptimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean() || SystemClock.uptimeMillis() > end) {
                assertTrue(condition.getAsBoolean());
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the service that the screen started against the stand-in, which answers the feed URL's
     * path and query here, then sends the end broadcast under the feed URL as the service does.
     */
    private void serve(Intent started) {
        assertEquals(feedUrl, started.getStringExtra("URL"));
        // Keeps the path and query from /youtube/v3/ on, and puts the local server's scheme, host
        // and port in front of them.
        String local = "http://localhost:" + server.getAddress().getPort() + feedUrl.substring(feedUrl.indexOf("/youtube/v3/"));
        Intent intent = new Intent(started).putExtra("URL", local);
        YouTubeServiceTest.run(intent);
        app.sendBroadcast(new Intent(PROCESSED).addCategory(Intent.CATEGORY_DEFAULT).putExtra("URL", feedUrl).putExtra("STARTING", false));
    }

    private Youtube186439 openFromLauncher() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Row 0 of the launcher opens this screen. The intent it started is used to build the
        // activity, so the screen gets whatever the launcher put into it.
        shadowOf((ListView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(0);
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(Youtube186439.class, opened).setup().get();
    }

    @Test
    public void listsTheFeedNewestFirstInTwoColumnsAndOpensAVideo() {
        Youtube186439 screen = openFromLauncher();
        ActionBar bar = screen.getSupportActionBar();
        assertEquals("Videos", bar.getTitle());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        serve(shadowOf(app).getNextStartedService());
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        // Waits for all ten entries and for at least two laid-out children, so that both cells of
        // the grid's first row exist.
        waitFor(() -> list.getAdapter().getItemCount() == 10 && list.getChildCount() > 1);
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        assertEquals("Lesson 30: Fingerspelling (part 2)", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("Lesson 29: Facial expressions (part 2)", ((TextView) second.findViewById(R.id.title)).getText().toString());
        // The same top and a larger left put the two items side by side in the two-column grid.
        assertEquals(first.getTop(), second.getTop());
        assertTrue(second.getLeft() > first.getLeft());
        View thumb = first.findViewById(R.id.thumb);
        // The thumbnail height is 9/16 of its width, within 1 px; a width of 320 gives 180.
        assertEquals(thumb.getWidth() * 9 / 16, thumb.getHeight(), 1);

        first.performClick();
        Intent video = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://www.youtube.com/watch?v=gl000000030", video.getDataString());

        // Reopened within five minutes of the refresh, it fetches nothing.
        Robolectric.buildActivity(Youtube186439.class).setup();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void refreshShowsProgressAndAPullAtTheBottomLoadsTheNextPage() {
        Youtube186439 screen = openFromLauncher();
        serve(shadowOf(app).getNextStartedService());
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 10);

        MenuItem refresh = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh);
        shadowOf(screen).clickMenuItem(R.id.refresh);
        Intent forced = shadowOf(app).getNextStartedService();
        // A menu refresh asks for the first page. Reading the extra with a default of true means a
        // missing extra would fail this check.
        assertFalse(forced.getBooleanExtra("NEXT_PAGE", true));
        // FEED_STARTING for this URL expands the refresh item's action view as progress. The
        // processed broadcast that serve sends collapses it again.
        app.sendBroadcast(new Intent("com.Cytalix.Language.Signs.Expressions.Gesture.intent.action.FEED_STARTING")
                .addCategory(Intent.CATEGORY_DEFAULT).putExtra("URL", feedUrl));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(refresh.isActionViewExpanded());
        serve(forced);
        waitFor(() -> !refresh.isActionViewExpanded());

        // Scrolls to the last item and waits until the list cannot scroll down any further, so the
        // pull lands at the bottom of the list.
        list.scrollToPosition(9);
        waitFor(() -> !list.canScrollVertically(1));
        View bottom = screen.findViewById(R.id.bottom_swipe_container);
        long now = SystemClock.uptimeMillis();
        // A down at y 300 followed 50 ms later by a move to y 100 is an upward drag of 200 px,
        // which starts a request with NEXT_PAGE set.
        bottom.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        bottom.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
        Intent nextPage = shadowOf(app).getNextStartedService();
        assertTrue(nextPage.getBooleanExtra("NEXT_PAGE", false));
        serve(nextPage);
        // The next page brings the adapter from 10 to 20 items.
        waitFor(() -> list.getAdapter().getItemCount() == 20);
    }

    @Test
    public void upReturnsToTheLauncher() {
        Youtube186439 screen = openFromLauncher();
        // Up starts the launcher activity and finishes this screen.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
