/*
 * A YouTube list screen built on YouTubeActivityBase. It supplies the feed URL, an adapter created
 * with "16:9", fixed layout and decoration values, and analytics names. It wires a top
 * pull-to-refresh that calls refresh() and a bottom pull that calls loadFeed(true, true).
 * onLoadStarted turns the top spinner on. onRefreshStopped turns it off and finishes the bottom
 * spinner after a delay. Most lifecycle overrides only pass through to the superclass.
 */
package com.Cytalix.Language.Signs.Expressions.Gesture;

import android.os.Bundle;
import android.support.v4.widget.BottomSwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

public class Youtube186439 extends YouTubeActivityBase {

    /**
     * Static and created on the first call to getItemBindingUtils. After that, every instance of
     * this activity shares it.
     */
    private static YouTubeItemBindingUtils itemBindingUtils;

    /**
     * Static and shared by every instance. isParentReachable asks it with this activity and
     * "material".
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    private BottomSwipeRefreshLayout bottomSwipeContainer;
    private SwipeRefreshLayout swipeContainer;

    @Override
    protected final String getFeedUrl() {
        return getString(R.string.Youtube186439_youtube_feed_url);
    }

    @Override
    protected final void onRefreshStopped() {
        // Null when the layout has no swipe_container, and then there is no top spinner to stop.
        if (swipeContainer != null) {
            swipeContainer.setRefreshing(false);
        }

        // Runs only while the bottom container's refreshing field is set and the list exists.
        // After 350 ms it stops the bottom spinner and scrolls the list down by the pixel value
        // DisplayUtils.dpToPx gives for 64.
        if (bottomSwipeContainer != null && bottomSwipeContainer.refreshing && recyclerView != null) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    bottomSwipeContainer.setRefreshing(false);
                    recyclerView.smoothScrollBy(0, DisplayUtils.dpToPx(Youtube186439.this, 64.0f));
                }
            }, 350);
        }
    }

    @Override
    protected final void onLoadStarted() {
        if (swipeContainer != null) {
            swipeContainer.setRefreshing(true);
        }
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new YouTubeItemAdapter(this, "16:9");
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Youtube186439_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "YouTube";
    }

    @Override
    protected float getDecorationSize() {
        return 4f;
    }

    @Override
    protected int getDecorationType() {
        return 1;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public ItemBindingUtils getItemBindingUtils() {
        if (itemBindingUtils == null) {
            itemBindingUtils = new YouTubeItemBindingUtils();
        }
        return itemBindingUtils;
    }

    @Override
    protected int getLayoutColumns() {
        return 2;
    }

    @Override
    protected boolean getLayoutMatchNaturalSpanSize() {
        return true;
    }

    @Override
    protected float getLayoutMaxSpanSize() {
        return 0;
    }

    @Override
    protected int getLayoutMaxSpansLandscape() {
        return 5;
    }

    @Override
    protected int getLayoutMaxSpansPortrait() {
        return 4;
    }

    @Override
    protected float getLayoutMinSpanSize() {
        return 180;
    }

    @Override
    protected int getLayoutMinSpans() {
        return 4;
    }

    @Override
    protected int getLayoutStyle() {
        return 1;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent class names come from the activity_000_classes string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Youtube186439_activity_title);

        // Both containers are null-checked, so a layout lacking either one just leaves that
        // gesture unwired.
        swipeContainer = findViewById(R.id.swipe_container);
        if (swipeContainer != null) {
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    refresh();
                }
            });
        }
        bottomSwipeContainer = findViewById(R.id.bottom_swipe_container);
        if (bottomSwipeContainer != null) {
            // A bottom pull calls loadFeed(true, true), while a top pull calls refresh().
            bottomSwipeContainer.setOnBottomRefreshListener(new BottomSwipeRefreshLayout.OnBottomRefreshListener() {
                @Override
                public final void onBottomRefresh() {
                    loadFeed(true, true);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The list options menu is inflated first, and the superclass's return value decides
        // whether the menu shows.
        getMenuInflater().inflate(R.menu.youtube_list_options_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        // Supplies youtube_main as the layout through the base class's no-argument setContentView
        // hook.
        setContentView(R.layout.youtube_main);
    }
}
