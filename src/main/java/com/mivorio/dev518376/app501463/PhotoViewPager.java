package com.mivorio.dev518376.app501463;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The pager of the photo screen (layout photo_main).
 */
public class PhotoViewPager extends ViewPager {
    /**
     * The page view that took the last touch; selecting a page clears it.
     */
    View lastTouchedPage;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
