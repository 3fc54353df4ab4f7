/*
 * Test-host workaround: Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in
 * its method signatures, which the SDK 35 jar lacks, so WallpaperManager could not load at all.
 * Its presence is all that is needed: nothing on SDK 35 calls it.
 */
package android.app.wallpaper;

/**
 * The package and class name must stay exactly as they are for the shadow's signatures to resolve.
 */
public final class WallpaperDescription {
}
