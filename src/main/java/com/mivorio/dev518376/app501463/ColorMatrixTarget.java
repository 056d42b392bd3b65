package com.mivorio.dev518376.app501463;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * ImageView target that applies colorMatrix as a colour filter to loaded drawables and
 * placeholders. It keeps the loaded drawable so setColorMatrix can filter it again.
 */
public class ColorMatrixTarget extends com.bumptech.glide.f.b.c {
	private ColorMatrix colorMatrix;
	private com.bumptech.glide.load.resource.a.b drawable;
	private int alpha = -1;

	public ColorMatrixTarget(ImageView imageView, ColorMatrix colorMatrix) {
		super(imageView);
		this.colorMatrix = colorMatrix;
	}

	@Override
	public void a(Drawable placeholder) {
		super.a(placeholder);
	}

	@Override
	public void a(Exception e, Drawable errorDrawable) {
		super.a(e, errorDrawable);
	}

	public void a(com.bumptech.glide.load.resource.a.b resource,
			com.bumptech.glide.f.a.c<? super com.bumptech.glide.load.resource.a.b> animationWrapper) {
		if (!resource.a()) {
			// If the drawable and the ImageView are both square, wrap the drawable at the view's width
			float be = (float) ((ImageView) h).getWidth() / ((ImageView) h).getHeight();
			float ratio = (float) resource.getIntrinsicWidth() / resource.getIntrinsicHeight();
			// Ratios within 0.05 of 1 count as square, e.g. a 100x104 view gives about 0.96.
			if (Math.abs(be - 1) <= 0.05f && Math.abs(ratio - 1) <= 0.05f) {
				com.bumptech.glide.f.b.h r = new com.bumptech.glide.f.b.h(resource, ((ImageView) h).getWidth());
				resource = r;
			}
		}

		if (resource != null && colorMatrix != null) {
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(this.colorMatrix);
			// Mutating first keeps the filter from reaching other drawables that share the same
			// state.
			resource.mutate();
			resource.setColorFilter(filter);
		}

		super.a(resource, animationWrapper);
		this.drawable = resource;
		resource.a(alpha);
		resource.start();
	}

	@Override
	public final void a(Object resource) {
		setDrawable((com.bumptech.glide.load.resource.a.b) resource);
	}

	@Override
	public void a(Object resource, com.bumptech.glide.f.a.c animationWrapper) {
		a((com.bumptech.glide.load.resource.a.b) resource, animationWrapper);
	}

	private void setDrawable(com.bumptech.glide.load.resource.a.b drawable) {
		((ImageView) h).setImageDrawable(drawable);
	}

	/**
	 * A null matrix leaves the current filter in place; a new one applies only after a drawable
	 * has loaded.
	 */
	public void setColorMatrix(ColorMatrix colorMatrix) {
		this.colorMatrix = colorMatrix;
		if (this.drawable != null && this.colorMatrix != null) {
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(this.colorMatrix);
			this.drawable.mutate();
			this.drawable.setColorFilter(filter);
			this.drawable.a(this.alpha);
			setDrawable(this.drawable);
		}
	}

	@Override
	public void b(Drawable placeholder) {
		super.b(placeholder);
	}

	@Override
	public void c(Drawable placeholder) {
		if (placeholder != null && this.colorMatrix != null) {
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(this.colorMatrix);
			placeholder.mutate();
			placeholder.setColorFilter(filter);
		}
		((ImageView) h).setImageDrawable(placeholder);
	}

	/**
	 * Starts the loaded drawable; does nothing before the first load.
	 */
	@Override
	public void b() {
		if(drawable != null) {
			drawable.start();
		}
	}

	@Override
	public void c() {
		if(drawable != null) {
			drawable.stop();
		}
	}
}
