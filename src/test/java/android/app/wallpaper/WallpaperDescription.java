package android.app.wallpaper;

/**
 * Test host shim: Robolectric 4.18.1's wallpaper shadow names this SDK 36 class, which the SDK 35
 * runtime lacks, so WallpaperManager cannot load without it. Nothing in the launcher uses it.
 */
public final class WallpaperDescription {
}
