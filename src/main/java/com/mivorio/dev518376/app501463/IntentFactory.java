package com.mivorio.dev518376.app501463;

import android.net.Uri;

/**
 * The URIs that the web page screen hands to other apps.
 */
public final class IntentFactory {
    private IntentFactory() {
    }

    /**
     * The URI an intent is started with. key is a value that the calling code hides; it is not
     * decoded here.
     */
    public static Uri toLaunchUri(Uri uri, int key) {
        return toExternalUri(uri);
    }

    /**
     * The link with its scheme in lower case, as other apps' intent filters match it.
     */
    public static Uri toExternalUri(Uri uri) {
        return uri.normalizeScheme();
    }
}
