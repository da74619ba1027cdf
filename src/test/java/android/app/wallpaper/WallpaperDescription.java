package android.app.wallpaper;

// Stand-in for Android 16's class, which Robolectric 4.18.1's WallpaperManager shadow names in its
// methods and SDK 35 lacks; without it WallpaperManager cannot load under the tests.
public final class WallpaperDescription
{
}
