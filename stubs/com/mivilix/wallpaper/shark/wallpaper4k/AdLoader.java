/*
 * Each call clears the slot, so repeated loads leave one placeholder.
 */
package com.mivilix.wallpaper.shark.wallpaper4k;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivilix.wallpaper.shark.wallpaper4k.ads.AdPlacements;

// Plain stand-in for the ad network's loader, which this project does not include: each load puts
// a placeholder naming the placement into the slot, where the network would put its ad.
public class AdLoader
{
    public static void loadAd( Activity activity, LinearLayout layout, AdPlacements placement )
    {
        TextView placeholder = new TextView( activity );
        placeholder.setText( "Ad: " + placement );
        layout.removeAllViews();
        layout.addView( placeholder );
    }
}
