package android.app.wallpaper;

/**
 * An Android 16 class that Robolectric 4.18.1's ShadowWallpaperManager names in its methods; it is
 * missing from SDK 35, and without it WallpaperManager can't load under Robolectric. Tests only.
 */
public final class WallpaperDescription {
}
