/*
 * Stand-in for the analytics service, which can't be had here: each event is written to the log
 * (tag "Analytics") as type, action and label.
 */
package com.mivorio.dev518376.app501463;

import android.util.Log;

public final class Analytics {
    private static final String TAG = "Analytics";

    private Analytics() {
    }

    public static void logEvent(String type, String action, String label) {
        Log.i(TAG, type + " | " + action + " | " + label);
    }

    public static void logEvent(String type, String action) {
        Log.i(TAG, type + " | " + action);
    }
}
