package android.app.wallpaper;

/**
 * Test host fix, no app code: Robolectric 4.18.1's ShadowWallpaperManager declares fields of this
 * API 36 class, which android-all 15 lacks, so WallpaperManager can't load under SDK 35 without it.
 */
public final class WallpaperDescription {
}
