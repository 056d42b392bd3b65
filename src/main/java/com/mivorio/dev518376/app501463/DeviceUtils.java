package com.mivorio.dev518376.app501463;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * What the device allows, and the intents that hand links to its apps.
 */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    /**
     * True when the device has no wallpaper or its user may not change it.
     */
    public static boolean isWallpaperRestricted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(MivorioApplication.getInstance());
            return !wallpaperManager.isWallpaperSupported() || !wallpaperManager.isSetWallpaperAllowed();
        }
        return false;
    }

    /**
     * Opens the app's own screen that a link mivorio://&lt;screen class&gt;[/&lt;page&gt;] names, with the
     * page as its navigation page; false when there is no such screen.
     */
    public static boolean openAppLink(Activity activity, Uri uri) {
        try {
            Intent intent = new Intent(activity, Class.forName(MivorioActivity.class.getPackage().getName() + "." + uri.getHost()));
            String page = uri.getPath();
            if (page != null && !page.equals("")) {
                intent.putExtra("com.mivorio.dev518376.app501463.NAVIGATION_PAGE", page);
            }
            ActivityLauncher.launch(activity, intent);
            return true;
        } catch (ClassNotFoundException | ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the URL in the app that views it; throws ActivityNotFoundException when there is none.
     */
    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The intent that writes a message to an sms or smsto link's number.
     */
    public static Intent createIntent(Uri uri, String scheme) {
        return new Intent("smsto".equals(scheme) ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, uri);
    }
}
