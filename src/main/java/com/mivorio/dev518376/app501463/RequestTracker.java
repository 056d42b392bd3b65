package com.mivorio.dev518376.app501463;

import com.bumptech.glide.request.Request;

/**
 * Holds the Glide request of a target that keeps none itself, such as ClearingTarget.
 */
public class RequestTracker {
    private Request request;

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }
}
