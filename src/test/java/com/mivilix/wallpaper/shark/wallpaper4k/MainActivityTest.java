/*
 * Checks that the manifest makes MainActivity the app's launcher, that its list shows both gallery
 * titles in order, and that clicking a row opens that row's gallery screen.
 */
package com.mivilix.wallpaper.shark.wallpaper4k;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Test
    public void launcherListsBothGalleriesAndOpensTheChosenOne()
    {
        Intent launch = new Intent( Intent.ACTION_MAIN ).addCategory( Intent.CATEGORY_LAUNCHER )
            .setPackage( RuntimeEnvironment.getApplication().getPackageName() );
        // Resolving a MAIN/LAUNCHER intent limited to this package shows which activity the
        // manifest declares as entry point.
        String launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity( launch, 0 ).activityInfo.name;
        assertEquals( MainActivity.class.getName(), launcher );

        MainActivity activity = Robolectric.buildActivity( MainActivity.class, launch ).setup().get();
        // MainActivity sets the ListView itself as content, so it is the content frame's only
        // child.
        ListView list = (ListView) ( (ViewGroup) activity.findViewById( android.R.id.content ) ).getChildAt( 0 );
        assertEquals( 2, list.getCount() );
        assertEquals( activity.getString( R.string.Gallery185152_activity_title ), list.getItemAtPosition( 0 ) );
        assertEquals( activity.getString( R.string.Gallery185154_activity_title ), list.getItemAtPosition( 1 ) );

        // Position 1 is clicked first to show that the index, not just the first row, picks the
        // gallery.
        list.performItemClick( null, 1, 1 );
        assertEquals( Gallery185154_Content.class.getName(),
            shadowOf( activity ).getNextStartedActivity().getComponent().getClassName() );
        list.performItemClick( null, 0, 0 );
        assertEquals( Gallery185152_Content.class.getName(),
            shadowOf( activity ).getNextStartedActivity().getComponent().getClassName() );
    }
}
