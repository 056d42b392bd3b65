package com.mivorio.dev518376.app501463;

import android.net.Uri;
import android.telephony.PhoneNumberUtils;

/**
 * Reads and rewrites the links that the web page screen handles.
 */
public final class UrlUtils {
    private static final int MAX_DISPLAY_LENGTH = 40;

    private UrlUtils() {
    }

    /**
     * Links to the app's own screens: mivorio://&lt;screen class&gt;[/&lt;page&gt;].
     */
    public static boolean isAppLink(Uri uri) {
        return "mivorio".equals(uri.getScheme());
    }

    /**
     * The link as a person reads it, with its escapes decoded.
     */
    public static String toDisplayString(Uri uri) {
        return Uri.decode(uri.toString());
    }

    /**
     * The tel link with the number's separators dropped and its letters turned into digits.
     */
    public static Uri normalizeTel(Uri uri) {
        return Uri.parse("tel:" + PhoneNumberUtils.normalizeNumber(uri.getSchemeSpecificPart()));
    }

    /**
     * True for the app's own pages, which stay in the WebView.
     */
    public static boolean shouldLoadInternally(Uri uri) {
        return "file".equals(uri.getScheme()) && uri.getPath() != null && uri.getPath().startsWith("/android_asset/");
    }

    /**
     * Text longer than MAX_DISPLAY_LENGTH is cut to that length, ending in an ellipsis.
     */
    public static String shortenForDisplay(String text) {
        if (text.length() <= MAX_DISPLAY_LENGTH) {
            return text;
        }
        return text.substring(0, MAX_DISPLAY_LENGTH - 1) + "\u2026";
    }
}
