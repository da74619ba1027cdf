/*
 * Only from() builds an instance, taking the fade time from the platform's short animation time
 * resource; being Serializable lets it go into a Bundle.
 */
package com.mivilix.wallpaper.shark.wallpaper4k;

import android.content.Context;

import java.io.Serializable;

// What every photo page of a screen shares; travels in the pages' arguments, so it survives
// their state restore.
public class PhotoSettings implements Serializable
{
    /** How long the captions fade in or out, in milliseconds. */
    final long captionFadeMillis;

    private PhotoSettings( long captionFadeMillis )
    {
        this.captionFadeMillis = captionFadeMillis;
    }

    public static PhotoSettings from( Context context )
    {
        // Fixed when the screen creates its pages, so a fragment restored later keeps the duration
        // it was created with.
        return new PhotoSettings( context.getResources().getInteger( android.R.integer.config_shortAnimTime ) );
    }
}
