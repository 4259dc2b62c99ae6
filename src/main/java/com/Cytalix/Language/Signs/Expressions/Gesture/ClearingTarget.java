package com.Cytalix.Language.Signs.Expressions.Gesture;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.f.b_2;

/**
 * Glide target that displays nothing. It only stores its request in the RequestHolder and returns
 * it from there.
 */
public final class ClearingTarget<Z> implements com.bumptech.glide.f.b.i<Z> {
    private RequestHolder delegate;

    public ClearingTarget(RequestHolder requestHolder) {
        this.delegate = requestHolder;
    }

    public final b_2 a() {
        return this.delegate.getRequest();
    }

    public final void a(Drawable drawable) {
    }

    /**
     * Reports Integer.MIN_VALUE for both values to the callback and then always throws, so any
     * path that calls this fails.
     */
    public final void a(com.bumptech.glide.f.b.g sizeCallback) {
        sizeCallback.a(Integer.MIN_VALUE, Integer.MIN_VALUE);
        throw new IllegalArgumentException("May need to properly implement getSize() in ClearingTarget. (Didn't expect this to get called!)");
    }

    public final void a(b_2 requestToHold) {
        this.delegate.setRequest(requestToHold);
    }

    public final void a(Exception exception, Drawable drawable) {
    }

    public final void a(Z resource, com.bumptech.glide.f.a.c<? super Z> animation) {
    }

    public final void b() {
    }

    public final void b(Drawable drawable) {
    }

    public final void c() {
    }

    public final void e_() {
    }
}
