/*
 * Works only inside an AndromoRecyclerActivity, since the constructor casts its context to one.
 * The grid shows nothing until swapCursor supplies a cursor, and each swap refreshes the whole
 * grid. Every new item view gets its thumbnail height fixed from the column width, and binding
 * goes to the activity's ItemBindingUtils.
 */
package com.Cytalix.Language.Signs.Expressions.Gesture;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The grid's adapter over the loader's entry cursor. Rows are bound by the activity's
 * ItemBindingUtils; each thumbnail takes the given aspect ratio, e.g. "16:9".
 */
public class YouTubeItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final AndromoRecyclerActivity activity;
    private final float heightPerWidth;
    private Cursor cursor;

    public YouTubeItemAdapter(Context context, String aspectRatio) {
        this.activity = (AndromoRecyclerActivity) context;
        String[] sides = aspectRatio.split(":");
        // The second number is divided by the first, so "16:9" gives 9 / 16 = 0.5625; text without
        // a colon throws.
        this.heightPerWidth = Float.parseFloat(sides[1]) / Float.parseFloat(sides[0]);
    }

    public void swapCursor(Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.youtube_item, parent, false);
        // An item is a column's width less the decoration on both its sides.
        int columns = ((GridLayoutManager) ((RecyclerView) parent).getLayoutManager()).getSpanCount();
        int width = parent.getMeasuredWidth() / columns - 2 * activity.getHalfSpace();
        // For example, a 1080 px grid of 2 columns with an 8 px half space gives 540 - 16 = 524 px
        // of width, and at 16:9 that makes a 295 px thumbnail.
        view.findViewById(R.id.thumb).getLayoutParams().height = Math.round(width * heightPerWidth);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        cursor.moveToPosition(position);
        activity.getItemBindingUtils().bindItem(holder.itemView, cursor);
    }
}
