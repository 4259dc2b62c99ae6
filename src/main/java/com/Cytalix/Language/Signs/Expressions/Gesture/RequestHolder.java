/*
 * A mutable slot for one Glide Request, null until set; ClearingTarget stores its request here.
 */
package com.Cytalix.Language.Signs.Expressions.Gesture;

import com.bumptech.glide.request.Request;

/**
 * Holds one Glide request.
 */
public class RequestHolder {
    private Request request;

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }
}
