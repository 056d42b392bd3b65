package com.mivorio.dev518376.app501463;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * A view waiting for the image of an asset; its tag names the path it waits for.
 */
public class ImageLoadRequest {
    private final ImageView view;
    private final String assetPath;

    public ImageLoadRequest(ImageView view, String assetPath) {
        this.view = view;
        this.assetPath = assetPath;
    }

    /**
     * Shows the image and clears the tag, unless the view has been bound to another path since.
     */
    void onLoaded(BitmapDrawable image) {
        if (assetPath.equals(view.getTag())) {
            view.setImageDrawable(image);
            view.setTag(null);
        }
    }
}
