/*
 * Shows Glide drawables in an ImageView, applying an optional ColorMatrix filter to placeholders,
 * error images and loaded images, and runs animated drawables. A loaded non-animated image that is
 * nearly square, shown in a nearly square view, is wrapped to the view width. The image is then
 * filtered, shown through the superclass, stored, set to loop and started. setColorMatrix
 * re-filters the stored drawable, and onStart and onStop start and stop it with the host
 * lifecycle.
 */
package com.mivorio.dev518376.app501463;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.SquaringDrawable;

public class ColorMatrixTarget extends ImageViewTarget {
	private ColorMatrix colorMatrix;
	private GlideDrawable drawable;
	/**
	 * Applied to each loaded drawable, and again whenever setColorMatrix re-filters the stored
	 * one.
	 */
	private int loopCount = GlideDrawable.LOOP_FOREVER;

	public ColorMatrixTarget(ImageView imageView, ColorMatrix colorMatrix) {
		super(imageView);
		this.colorMatrix = colorMatrix;
	}

	@Override
	public void onLoadStarted(Drawable placeholder) {
		setDrawable(placeholder);
	}

	@Override
	public void onLoadFailed(Exception e, Drawable errorDrawable) {
		super.onLoadFailed(e, errorDrawable);
	}

	public void onResourceReady(GlideDrawable resource,
			GlideAnimation<? super GlideDrawable> animationWrapper) {
		if (!resource.isAnimated()) {
			// If the drawable and the ImageView are both square, wrap the drawable at the view's width
			float viewRatio = (float) ((ImageView) view).getWidth() / ((ImageView) view).getHeight();
			float ratio = (float) resource.getIntrinsicWidth() / resource.getIntrinsicHeight();
			// Ratios within 0.05 of 1 count as square; for example a 100x98 view gives about 1.02.
			// A zero height gives infinity or NaN, which fails the test, so nothing is wrapped.
			if (Math.abs(viewRatio - 1) <= 0.05f && Math.abs(ratio - 1) <= 0.05f) {
				resource = new SquaringDrawable(resource, ((ImageView) view).getWidth());
			}
		}

		if (resource != null && colorMatrix != null) {
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(this.colorMatrix);
			// mutate comes first so the filter is set on this drawable's own state and not on
			// state shared with other drawables from the same source.
			resource.mutate();
			resource.setColorFilter(filter);
		}

		super.onResourceReady(resource, animationWrapper);
		// Stored after display so that setColorMatrix, onStart and onStop act on the drawable now
		// shown.
		this.drawable = resource;
		resource.setLoopCount(loopCount);
		resource.start();
	}

	@Override
	public final void setResource(Object resource) {
		// The GlideDrawable cast selects the private overload, which shows the drawable without
		// applying the color filter.
		setDrawable((GlideDrawable) resource);
	}

	@Override
	public void onResourceReady(Object resource, GlideAnimation animationWrapper) {
		onResourceReady((GlideDrawable) resource, animationWrapper);
	}

	private void setDrawable(GlideDrawable drawable) {
		((ImageView) view).setImageDrawable(drawable);
	}

	public void setColorMatrix(ColorMatrix colorMatrix) {
		this.colorMatrix = colorMatrix;
		// A null matrix leaves the filter already on the stored drawable in place; the private
		// setDrawable overload then re-shows it.
		if (this.drawable != null && this.colorMatrix != null) {
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(this.colorMatrix);
			this.drawable.mutate();
			this.drawable.setColorFilter(filter);
			this.drawable.setLoopCount(this.loopCount);
			setDrawable(this.drawable);
		}
	}

	@Override
	public void onLoadCleared(Drawable placeholder) {
		setDrawable(placeholder);
	}

	@Override
	public void setDrawable(Drawable placeholder) {
		if (placeholder != null && this.colorMatrix != null) {
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(this.colorMatrix);
			placeholder.mutate();
			placeholder.setColorFilter(filter);
		}
		((ImageView) view).setImageDrawable(placeholder);
	}

	@Override
	public void onStart() {
		if(drawable != null) {
			drawable.start();
		}
	}

	@Override
	public void onStop() {
		if(drawable != null) {
			drawable.stop();
		}
	}
}
