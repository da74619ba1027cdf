/*
 * Holds the ad slot positions a screen can name; CONTENT is the only one.
 */
package com.mivilix.wallpaper.shark.wallpaper4k.ads;

// Where on a screen an ad slot is.
public enum AdPlacements
{
    CONTENT
}
