/*
 * Every method gives a fixed answer: the chooser is always usable and there is never a fallback,
 * so showFallback is not reached through hasFallback.
 */
package com.mivilix.wallpaper.shark.wallpaper4k;

import android.app.Activity;
import android.content.Intent;

// The wallpaper routes for devices older than API level 9. Every level this app installs on offers
// the "set as" chooser and has no fallback, so the screens use the chooser and, when nothing
// handles it, WallpaperManager directly.
public class WallpaperHelper
{
    public static boolean canUseChooser()
    {
        // Constant true, whatever the device.
        return true;
    }

    public static boolean hasFallback()
    {
        return false;
    }

    /** Opens the system's wallpaper picker. */
    public static void showFallback( Activity activity )
    {
        // Starts the picker with no image attached; the user picks one there.
        activity.startActivity( new Intent( Intent.ACTION_SET_WALLPAPER ) );
    }
}
