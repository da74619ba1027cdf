package com.mivilix.wallpaper.shark.wallpaper4k;

import android.os.Build;

// What the device lets the app do, from what it reports about itself; needs no Context.
public class DeviceFeatures
{
    /** True on Amazon's devices, whose launchers let no app set the wallpaper. */
    public static boolean isWallpaperRestricted()
    {
        return "Amazon".equalsIgnoreCase( Build.MANUFACTURER );
    }
}
