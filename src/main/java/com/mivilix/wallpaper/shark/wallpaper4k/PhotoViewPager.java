/*
 * Adds one field to the support ViewPager and otherwise behaves like it.
 */
package com.mivilix.wallpaper.shark.wallpaper4k;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

// The gallery screens' pager, one photo page each.
public class PhotoViewPager extends ViewPager
{
    /** The page view in use, if a page hands one over; a screen clears it when a new page is selected. */
    View activeView;

    /**
     * Two-argument form that layout inflation calls when the pager is declared in XML.
     */
    public PhotoViewPager( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }
}
