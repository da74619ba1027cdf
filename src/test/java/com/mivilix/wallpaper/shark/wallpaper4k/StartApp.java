/*
 * Resolves the package's launcher activity and opens it through show. When a gallery is named, it
 * clicks that row, reads the intent the click started and opens that activity instead. show runs
 * each activity through Robolectric's lifecycle, then idles the main looper until waitingForPhoto
 * finds no visible photo view without a drawable. The last activity shown is the one whose texts
 * are printed and whose decor view is drawn.
 */
package com.mivilix.wallpaper.shark.wallpaper4k;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

// The app's start in its host, Robolectric; not a test, it asserts nothing (see README). It opens
// the MAIN/LAUNCHER activity as Android's launcher would; -Dgallery=<title in the list> chooses that
// gallery, -Dpage=N opens it at that page. Prints the texts on the screen, saves target/screen.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        Intent intent = new Intent( Intent.ACTION_MAIN ).addCategory( Intent.CATEGORY_LAUNCHER )
            .setPackage( RuntimeEnvironment.getApplication().getPackageName() );
        // activityInfo.name is the class name that show loads by reflection.
        Activity screen = show( intent, RuntimeEnvironment.getApplication().getPackageManager()
            .resolveActivity( intent, 0 ).activityInfo.name );

        String gallery = System.getProperty( "gallery", "" );
        if( gallery.isEmpty() == false )
        {
            // The list must be the first child of the content frame, and getItemAtPosition is
            // compared with equals, so the adapter's items must be the title strings themselves.
            ListView list = (ListView) ( (ViewGroup) screen.findViewById( android.R.id.content ) ).getChildAt( 0 );
            for( int i = 0; i < list.getCount(); i++ )
            {
                if( gallery.equals( list.getItemAtPosition( i ) ) )
                {
                    // The loop does not stop at a match, so every row with that title is clicked.
                    list.performItemClick( null, i, i );
                }
            }
            intent = shadowOf( screen ).getNextStartedActivity();
            // Null means no click started an activity, which covers both an unknown title and a
            // row whose handler starts nothing.
            if( intent == null )
            {
                throw new IllegalArgumentException( "No gallery titled \"" + gallery + "\" in the list" );
            }
            // Without -Dpage the extra is -1, and it replaces any value the click put under that
            // key.
            intent.putExtra( "index_position", Integer.getInteger( "page", -1 ) );
            screen = show( intent, intent.getComponent().getClassName() );
        }

        View window = screen.getWindow().getDecorView();
        System.out.println( "Screen: " + screen.getClass().getSimpleName() );
        printTexts( window );
        // A zero width or height here would make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap( window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888 );
        window.draw( new Canvas( picture ) );
        // The target folder must already exist, as FileOutputStream does not create it.
        try( OutputStream out = new FileOutputStream( "target/screen.png" ) )
        {
            picture.compress( Bitmap.CompressFormat.PNG, 100, out );
        }
        System.out.println( "Saved target/screen.png" );
    }

    @SuppressWarnings( "unchecked" )
    private static Activity show( Intent intent, String className ) throws Exception
    {
        Activity activity = Robolectric.buildActivity( (Class<? extends Activity>) Class.forName( className ), intent )
            .setup().get();
        // Glide decodes on its own threads: wait, a few seconds at most, for the photos on screen.
        for( int i = 0; i < 300 && waitingForPhoto( activity.getWindow().getDecorView() ); i++ )
        {
            // Idling runs the tasks posted to the main looper, where drawables are set on the
            // views.
            shadowOf( Looper.getMainLooper() ).idle();
            Thread.sleep( 10 );
        }
        return activity;
    }

    private static boolean waitingForPhoto( View view )
    {
        // A hidden photo view is never waited for, and nothing below it is searched, since an
        // ImageView is not a ViewGroup.
        if( view instanceof ImageView && view.getId() == R.id.photo && onScreen( view ) )
        {
            return ( (ImageView) view ).getDrawable() == null;
        }
        if( view instanceof ViewGroup )
        {
            for( int i = 0; i < ( (ViewGroup) view ).getChildCount(); i++ )
            {
                if( waitingForPhoto( ( (ViewGroup) view ).getChildAt( i ) ) )
                {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean onScreen( View view )
    {
        // isShown checks the view and all its ancestors. getGlobalVisibleRect adds that some part
        // of it lies inside the window.
        return view.isShown() && view.getGlobalVisibleRect( new Rect() );
    }

    private static void printTexts( View view )
    {
        // Empty texts are skipped. The walk is depth first, so texts print in child order.
        if( view instanceof TextView && onScreen( view ) && ( (TextView) view ).getText().length() > 0 )
        {
            System.out.println( "  " + ( (TextView) view ).getText() );
        }
        if( view instanceof ViewGroup )
        {
            for( int i = 0; i < ( (ViewGroup) view ).getChildCount(); i++ )
            {
                printTexts( ( (ViewGroup) view ).getChildAt( i ) );
            }
        }
    }
}
