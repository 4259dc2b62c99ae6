/*
 * Reads the title, thumb and video_id columns of the current row by name, so a cursor missing any
 * of them throws IllegalArgumentException. Picasso loads the thumbnail into R.id.thumb, fitted and
 * center-cropped. A tap opens the YouTube watch page for the row's video id with ACTION_VIEW.
 */
package com.Cytalix.Language.Signs.Expressions.Gesture;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * Binds a feed entry: its title, its thumbnail, and a tap that opens the video.
 */
public class YouTubeItemBindingUtils extends ItemBindingUtils {

    @Override
    public void bindItem(View itemView, Cursor cursor) {
        ((TextView) itemView.findViewById(R.id.title)).setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));

        String thumb = cursor.getString(cursor.getColumnIndexOrThrow("thumb"));
        // A null path cancels the view's earlier request and loads nothing.
        Picasso.with(itemView.getContext()).load(TextUtils.isEmpty(thumb) ? null : thumb).fit().centerCrop()
                .into((ImageView) itemView.findViewById(R.id.thumb));

        // The URI is built at bind time because the cursor moves on afterwards; the listener keeps
        // only this finished value.
        final Uri video = Uri.parse("https://www.youtube.com/watch?v=" + cursor.getString(cursor.getColumnIndexOrThrow("video_id")));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, video));
            }
        });
    }
}
