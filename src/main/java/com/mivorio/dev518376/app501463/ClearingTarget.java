package com.mivorio.dev518376.app501463;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.f.b_2;

/**
 * Target that only keeps its request in the delegate and ignores every load callback.
 */
public final class ClearingTarget<Z> implements com.bumptech.glide.f.b.i<Z> {
	private RequestTracker delegate;

	public ClearingTarget(RequestTracker delegate) {
		this.delegate = delegate;
	}

	@Override
	public b_2 a() {
		return delegate.getRequest();
	}

	@Override
	public void a(Drawable drawable) {
		// No-op
	}

	@Override
	public void a(com.bumptech.glide.f.b.g cb) {
		cb.a(Integer.MIN_VALUE, Integer.MIN_VALUE);
		throw new IllegalArgumentException("May need to properly implement getSize() in ClearingTarget. (Didn't expect this to get called!)");
	}

	/**
	 * The request is stored on the delegate, and a() reads it back from there.
	 */
	@Override
	public void a(b_2 consumer) {
		delegate.setRequest(consumer);
	}

	@Override
	public void a(Exception error, Drawable errorDrawable) {
		// Ignore
	}

	@Override
	public void a(Z imageFile, com.bumptech.glide.f.a.c<? super Z> animationWrapper) {
		// No-op
	}

	@Override
	public void b() {
		// No-op
	}

	@Override
	public void b(Drawable placeholder) {
		// No-op
	}

	@Override
	public void c() {
		// No-op
	}

	@Override
	public void e_() {
		// No-op
	}
}
