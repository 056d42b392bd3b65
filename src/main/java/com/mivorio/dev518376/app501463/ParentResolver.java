package com.mivorio.dev518376.app501463;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.TypedValue;

/**
 * Reads a screen's theme and its window colour.
 */
public final class ParentResolver {
    private ParentResolver() {
    }

    /**
     * The theme that the manifest gives the screen, else the application's theme.
     */
    public static int resolve(Activity activity) {
        try {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            return activity.getApplicationInfo().theme;
        }
    }

    /**
     * The theme's window background when it is a colour, else transparent.
     */
    public static int getWindowColor(Activity activity) {
        TypedValue value = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.R.attr.windowBackground, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return Color.TRANSPARENT;
    }
}
