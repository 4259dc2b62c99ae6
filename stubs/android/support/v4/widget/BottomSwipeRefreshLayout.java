package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for a bottom pull-to-refresh layout that the support library does not have. It holds
 * one scrolling child; a pull upwards while that child cannot scroll further down starts a
 * refresh: refreshing turns true and the listener is called, until setRefreshing(false).
 */
public class BottomSwipeRefreshLayout extends FrameLayout {

    /**
     * Called when a pull at the bottom starts a refresh.
     */
    public interface OnBottomRefreshListener {
        void onBottomRefresh();
    }

    /**
     * True while a bottom refresh runs.
     */
    public boolean refreshing;

    private OnBottomRefreshListener listener;
    private float downY;

    public BottomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBottomRefreshListener(OnBottomRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    /**
     * Answers for the child, so that a SwipeRefreshLayout around this one pulls only at the top.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        View child = getChildAt(0);
        return child != null && child.canScrollVertically(direction);
    }

    /**
     * Watches every touch on its way to the child, which still scrolls as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && listener != null
                && downY - event.getY() > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                && !canScrollVertically(1)) {
            setRefreshing(true);
            listener.onBottomRefresh();
        }
        return super.dispatchTouchEvent(event);
    }
}
