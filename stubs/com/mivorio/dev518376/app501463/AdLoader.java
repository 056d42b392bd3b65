/*
 * Stand-in for the ad service, which is not rebuilt here: no ad is shown, the container stays
 * empty and each request is written to the log (tag "AdLoader").
 */
package com.mivorio.dev518376.app501463;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

public final class AdLoader {
    private AdLoader() {
    }

    public static void loadAd(Activity activity, LinearLayout container, AdConfig.AdPlacement placement) {
        Log.i("AdLoader", "No ad service: " + placement + " ad of " + activity.getLocalClassName() + " left empty");
    }
}
