/*
 * A Glide Target that keeps its request in a RequestHolder and does nothing on any load or
 * lifecycle callback. getRequest and setRequest read and write through the holder. getSize first
 * calls the callback with Integer.MIN_VALUE for both dimensions and then throws
 * IllegalArgumentException.
 */
package com.Cytalix.Language.Signs.Expressions.Gesture;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

public final class ClearingTarget<Z> implements Target<Z> {
    /**
     * The request lives here rather than in this target, so every target built on the same holder
     * sees the same request.
     */
    private RequestHolder delegate;

    public ClearingTarget(RequestHolder requestHolder) {
        this.delegate = requestHolder;
    }

    public final Request getRequest() {
        return this.delegate.getRequest();
    }

    public final void onLoadStarted(Drawable drawable) {
    }

    public final void getSize(SizeReadyCallback sizeCallback) {
        sizeCallback.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
        throw new IllegalArgumentException("May need to properly implement getSize() in ClearingTarget. (Didn't expect this to get called!)");
    }

    public final void setRequest(Request requestToHold) {
        this.delegate.setRequest(requestToHold);
    }

    public final void onLoadFailed(Exception exception, Drawable drawable) {
    }

    public final void onResourceReady(Z resource, GlideAnimation<? super Z> animation) {
    }

    public final void onStart() {
    }

    public final void onLoadCleared(Drawable drawable) {
    }

    public final void onStop() {
    }

    public final void onDestroy() {
    }
}
