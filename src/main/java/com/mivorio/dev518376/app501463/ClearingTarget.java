/*
 * A Glide target that stores its Request on a RequestTracker rather than on itself, and ignores
 * every load, resource and lifecycle callback, so its only job is to carry a request for the
 * tracker.
 */
package com.mivorio.dev518376.app501463;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

public final class ClearingTarget<Z> implements Target<Z> {
	private RequestTracker delegate;

	public ClearingTarget(RequestTracker delegate) {
		this.delegate = delegate;
	}

	@Override
	public Request getRequest() {
		return delegate.getRequest();
	}

	@Override
	public void onLoadStarted(Drawable drawable) {
		// No-op
	}

	@Override
	public void getSize(SizeReadyCallback cb) {
		// The callback receives Integer.MIN_VALUE for both width and height before the
		// IllegalArgumentException is thrown, so a caller gets the size and then the exception.
		cb.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
		throw new IllegalArgumentException("May need to properly implement getSize() in ClearingTarget. (Didn't expect this to get called!)");
	}

	/**
	 * The request is stored on the delegate, and getRequest() reads it back from there.
	 */
	@Override
	public void setRequest(Request request) {
		delegate.setRequest(request);
	}

	@Override
	public void onLoadFailed(Exception error, Drawable errorDrawable) {
		// Ignore
	}

	@Override
	public void onResourceReady(Z imageFile, GlideAnimation<? super Z> animationWrapper) {
		// No-op
	}

	@Override
	public void onStart() {
		// No-op
	}

	@Override
	public void onLoadCleared(Drawable placeholder) {
		// No-op
	}

	@Override
	public void onStop() {
		// No-op
	}

	@Override
	public void onDestroy() {
		// No-op
	}
}
