/*
 * Answers come from Build constants alone, so the checks can run anywhere.
 */
package com.mivilix.wallpaper.shark.wallpaper4k;

import android.os.Build;

// What the device lets the app do, from what it reports about itself; needs no Context.
public class DeviceFeatures
{
    /** True on Amazon's Fire devices, whose home screens do not take a wallpaper that an app sets. */
    public static boolean isWallpaperRestricted()
    {
        // With the literal first, a null MANUFACTURER yields false instead of throwing.
        return "Amazon".equalsIgnoreCase( Build.MANUFACTURER );
    }
}
