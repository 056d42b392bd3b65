/*
 * Starts an intent from an activity; app links and up navigation in the base screen go through
 * this one static call.
 */
package com.mivorio.dev518376.app501463;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's screens.
 */
public final class ActivityLauncher {
    private ActivityLauncher() {
    }

    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
