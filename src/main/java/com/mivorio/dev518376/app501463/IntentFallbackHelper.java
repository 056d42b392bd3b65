package com.mivorio.dev518376.app501463;

import android.app.Activity;
import android.content.Intent;

/**
 * Answers from the device's apps how a picture can be set as wallpaper.
 */
public final class IntentFallbackHelper {
    private IntentFallbackHelper() {
    }

    /**
     * True when an app takes a picture handed on with ATTACH_DATA.
     */
    public static boolean supportsAttachData() {
        return canResolve(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    /**
     * True when a wallpaper picker can stand in for a missing ATTACH_DATA activity.
     */
    public static boolean canHandleMissingActivity() {
        return canResolve(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    /**
     * Opens the wallpaper pickers.
     */
    public static void handleMissingActivity(Activity activity) {
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), activity.getString(R.string.set_as_chooser_title)));
    }

    private static boolean canResolve(Intent intent) {
        return !MivorioApplication.getInstance().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
