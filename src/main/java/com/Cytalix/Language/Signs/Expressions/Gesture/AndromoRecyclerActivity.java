/*
 * Builds a grid screen from settings the subclass supplies. onCreate sets the subclass layout and
 * installs its toolbar when enabled, showing Up only if isParentReachable. It then fills
 * R.id.recycler_view with a GridLayoutManager of getLayoutColumns columns, an even item decoration
 * and the subclass's adapter. The loader later passes rows through swapCursor, which requires that
 * adapter to be a YouTubeItemAdapter. That adapter reads getHalfSpace and getItemBindingUtils back
 * from this activity when it sizes and binds items.
 */
package com.Cytalix.Language.Signs.Expressions.Gesture;

import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A screen that lists its items in a RecyclerView grid; subclasses give the layout and settings.
 */
public abstract class AndromoRecyclerActivity extends AndromoActivity {
    protected RecyclerView recyclerView;

    protected abstract RecyclerView.Adapter createAdapter();

    public abstract ItemBindingUtils getItemBindingUtils();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract float getDecorationSize();

    protected abstract int getDecorationType();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract int getLayoutColumns();

    protected abstract boolean getLayoutMatchNaturalSpanSize();

    protected abstract float getLayoutMaxSpanSize();

    protected abstract int getLayoutMaxSpansLandscape();

    protected abstract int getLayoutMaxSpansPortrait();

    protected abstract float getLayoutMinSpanSize();

    protected abstract int getLayoutMinSpans();

    protected abstract int getLayoutStyle();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    /**
     * Sets the screen's layout, which holds R.id.toolbar and R.id.recycler_view.
     */
    protected abstract void setContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before the findViewById calls below, which look up the
        // toolbar and the grid inside it.
        setContentView();
        if (isToolbarEnabled()) {
            setSupportActionBar(findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, getLayoutColumns()));
        // Computed once, so every item offset uses the same pixel value. For example, a decoration
        // size of 8 dp at density 2.0 gives 16 px, which is 8 px on each side of every item.
        final int halfSpace = getHalfSpace();
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(halfSpace, halfSpace, halfSpace, halfSpace);
            }
        });
        recyclerView.setAdapter(createAdapter());
    }

    /**
     * Half the decoration on each side of every item gives the whole size between items.
     */
    int getHalfSpace() {
        // Integer division rounds down, so a 15 px decoration gives 7 px per side and 14 px
        // between items.
        return DisplayUtils.dpToPx(this, getDecorationSize()) / 2;
    }

    protected void setToolbarTitle(int titleId) {
        setTitle(titleId);
    }

    public void onDelayedAdLoad() {
    }

    /**
     * Hands the loader's cursor to the adapter.
     */
    public void swapCursor(Cursor cursor) {
        ((YouTubeItemAdapter) recyclerView.getAdapter()).swapCursor(cursor);
    }
}
