/*
 * Runs every test once per gallery screen through Robolectric's parameterized runner, opening the
 * screen with an index_position extra and driving it with menu clicks, long presses and main
 * looper idling. Helpers find a gallery's own resources by name prefix, reach pages through the
 * pager's adapter, wait for Glide's background decoding, and unwrap the chooser's target intent.
 * The checks cover the starting page and its photo, Up navigation and the detail theme, the
 * delayed ad reload, caption toggling across recreation, sharing through FileProvider, the context
 * menu, the wallpaper flow with and without storage permission or a chooser handler, and devices
 * that block wallpapers.
 */
package com.mivilix.wallpaper.shark.wallpaper4k;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

// What the two gallery screens do, checked on each of them.
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryTest
{
    /**
     * The {0} pattern puts the gallery name into each test's display name; each row supplies the
     * constructor's name and screen.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> galleries()
    {
        return Arrays.asList( new Object[][]{
            { "Gallery185152", Gallery185152_Content.class }, { "Gallery185154", Gallery185154_Content.class } } );
    }

    /**
     * Prefix of the gallery's resource and asset names, for example "Gallery185152".
     */
    private final String name;
    private final Class<? extends AndromoActivity> screen;

    public GalleryTest( String name, Class<? extends AndromoActivity> screen )
    {
        this.name = name;
        this.screen = screen;
    }

    /** The gallery's own resource, e.g. "photo_titles" gives Gallery185152_photo_titles. */
    private int resource( Activity activity, String suffix, String type )
    {
        // getIdentifier returns 0 when nothing matches, so a wrong suffix surfaces later as a
        // Resources.NotFoundException from the lookup that uses it.
        return activity.getResources().getIdentifier( name + "_" + suffix, type, activity.getPackageName() );
    }

    @Before
    public void forgetFileProviderRoots()
    {
        // FileProvider keeps each authority's roots in a static map, and every test has its own files dir.
        ( (Map<?, ?>) ReflectionHelpers.getStaticField( FileProvider.class, "sCache" ) ).clear();
    }

    private ActivityController<? extends AndromoActivity> open( int index )
    {
        // The extra chooses the starting page; one test passes -1 to check that it still lands on
        // page 0.
        Intent intent = new Intent( Intent.ACTION_VIEW ).putExtra( "index_position", index );
        // setup() runs create, start, post-create, resume and visible, so views, the options menu
        // and the delayed ad post exist on return.
        return Robolectric.buildActivity( screen, intent ).setup();
    }

    private static View page( Activity activity, int index )
    {
        PhotoViewPager pager = activity.findViewById( R.id.pager );
        PagerAdapter adapter = pager.getAdapter();
        // The cast assumes the adapter's items are Fragments; the tests ask only for the current
        // page and its neighbours.
        return ( (Fragment) adapter.instantiateItem( pager, index ) ).getView();
    }

    private static String text( View page, int id )
    {
        return ( (TextView) page.findViewById( id ) ).getText().toString();
    }

    /** Waits for Glide, which decodes on its own threads, to put the photo in place. */
    private static Bitmap loadedPhoto( View page ) throws InterruptedException
    {
        ImageView photo = page.findViewById( R.id.photo );
        // Each round idles the main looper so Glide's result, delivered on the main thread, can
        // land; 500 rounds of 10 ms cap the wait near five seconds.
        for( int i = 0; i < 500 && photo.getDrawable() == null; i++ )
        {
            shadowOf( Looper.getMainLooper() ).idle();
            Thread.sleep( 10 );
        }
        Drawable drawable = photo.getDrawable();
        // Glide's cross-fade can wrap placeholder and photo in a TransitionDrawable, and the photo
        // is its last layer.
        if( drawable instanceof TransitionDrawable )
        {
            TransitionDrawable transition = (TransitionDrawable) drawable;
            drawable = transition.getDrawable( transition.getNumberOfLayers() - 1 );
        }
        // If the wait ran out, the drawable is null and getBitmap throws NullPointerException,
        // failing the test.
        return ( (GlideBitmapDrawable) drawable ).getBitmap();
    }

    private byte[] asset( Activity activity, int index ) throws IOException
    {
        String file = activity.getResources().getStringArray( resource( activity, "photo_files", "array" ) )[index];
        // For name "Gallery185152", substring(7) drops "Gallery", so the path is
        // Gallery185152/gallery_823800_724619_185152/ followed by the file name from photo_files.
        try( InputStream in = activity.getAssets().open( name + "/gallery_823800_724619_" + name.substring( 7 ) + "/" + file ) )
        {
            return in.readAllBytes();
        }
    }

    private static byte[] bytes( InputStream in ) throws IOException
    {
        // Closes the stream it is given, so callers can open one inline as the argument.
        try( InputStream stream = in )
        {
            return stream.readAllBytes();
        }
    }

    private static Intent nextChooserTarget( Activity activity, String action )
    {
        // Returns the oldest started intent not yet taken, or null when none is left; each call
        // consumes one.
        Intent chooser = shadowOf( activity ).getNextStartedActivity();
        assertEquals( Intent.ACTION_CHOOSER, chooser.getAction() );
        // The chooser carries the real request in EXTRA_INTENT, and both action checks fail if the
        // screen started the target directly.
        Intent target = chooser.getParcelableExtra( Intent.EXTRA_INTENT );
        assertEquals( action, target.getAction() );
        return target;
    }

    private static Menu optionsMenu( Activity activity )
    {
        // RoboMenu lets the screen fill a menu without a window, so the test sees exactly which
        // items it adds.
        Menu menu = new RoboMenu( activity );
        activity.onCreateOptionsMenu( menu );
        return menu;
    }

    @Test
    public void opensTheIndexPositionPageWithItsTitleCaptionAndArgbPhoto() throws Exception
    {
        AndromoActivity activity = open( 1 ).get();

        assertEquals( activity.getString( resource( activity, "activity_title", "string" ) ), activity.getSupportActionBar().getTitle() );
        PhotoViewPager pager = activity.findViewById( R.id.pager );
        // Both galleries hold three photos, so page 2 is the last one.
        assertEquals( 3, pager.getAdapter().getCount() );
        assertEquals( 1, pager.getCurrentItem() );

        View page = page( activity, 1 );
        assertEquals( activity.getResources().getStringArray( resource( activity, "photo_titles", "array" ) )[1],
            text( page, R.id.photo_title ) );
        assertEquals( activity.getResources().getStringArray( resource( activity, "photo_captions", "array" ) )[1],
            text( page, R.id.photo_caption ) );
        Bitmap photo = loadedPhoto( page );
        // The decoded photo must be full colour ARGB_8888.
        assertEquals( Bitmap.Config.ARGB_8888, photo.getConfig() );
    }

    @Test
    public void upReturnsToTheLauncherOnAPinnedDetailScreen()
    {
        // An index below zero still opens the first page.
        AndromoActivity activity = open( -1 ).get();
        assertEquals( 0, ( (PhotoViewPager) activity.findViewById( R.id.pager ) ).getCurrentItem() );

        TypedValue value = new TypedValue();
        // The detail style applied in onCreate is visible here: no action bar overlay, and the
        // window background is the detail_background colour.
        activity.getTheme().resolveAttribute( R.attr.windowActionBarOverlay, value, true );
        assertEquals( 0, value.data );
        activity.getTheme().resolveAttribute( android.R.attr.windowBackground, value, true );
        assertEquals( activity.getResources().getColor( R.color.detail_background ), value.data );

        // The Up arrow is set only when isParentReachable returned true.
        assertTrue( ( activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP ) != 0 );
        // The click reaches onOptionsItemSelected, which starts MainActivity as the first declared
        // parent and finishes this screen.
        shadowOf( activity ).clickMenuItem( android.R.id.home );
        Intent up = shadowOf( activity ).getNextStartedActivity();
        assertEquals( MainActivity.class.getName(), up.getComponent().getClassName() );
        assertTrue( activity.isFinishing() );
    }

    @Test
    public void adSlotIsLoadedOnCreateAndAgainAfterADelay()
    {
        AndromoActivity activity = open( 0 ).get();
        LinearLayout slot = activity.findViewById( R.id.contentAdLayout );
        // One ad view was put in the slot while the screen was created.
        assertEquals( 1, slot.getChildCount() );

        slot.removeAllViews();
        // One second matches DELAYED_AD_LOAD_MILLIS, so the posted onDelayedAdLoad runs and fills
        // the emptied slot again.
        shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofSeconds( 1 ) );
        assertEquals( 1, slot.getChildCount() );
    }

    @Test
    public void captionsToggleFadesTheCurrentPageHidesOthersAndSurvivesRecreation()
    {
        ActivityController<? extends AndromoActivity> controller = open( 1 );
        AndromoActivity activity = controller.get();

        // Captions start visible, so this click hides them.
        shadowOf( activity ).clickMenuItem( R.id.captions );
        // The neighbour goes at once, the current page fades out.
        assertEquals( View.GONE, page( activity, 2 ).findViewById( R.id.caption_panel ).getVisibility() );
        assertEquals( View.VISIBLE, page( activity, 1 ).findViewById( R.id.caption_panel ).getVisibility() );
        // One second outlasts the short animation time, so the fade-out finishes and its end
        // action sets GONE.
        shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofSeconds( 1 ) );
        assertEquals( View.GONE, page( activity, 1 ).findViewById( R.id.caption_panel ).getVisibility() );

        // The recreated pages read the hidden state that setCaptionsVisible stored in their
        // arguments.
        activity = controller.recreate().get();
        assertEquals( View.GONE, page( activity, 1 ).findViewById( R.id.caption_panel ).getVisibility() );

        shadowOf( activity ).clickMenuItem( R.id.captions );
        shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofSeconds( 1 ) );
        assertEquals( View.VISIBLE, page( activity, 1 ).findViewById( R.id.caption_panel ).getVisibility() );
        // Page 0 shows too, so the toggle reaches pages other than the current one.
        assertEquals( View.VISIBLE, page( activity, 0 ).findViewById( R.id.caption_panel ).getVisibility() );
    }

    @Test
    public void shareSendsTheCurrentPhotoThroughTheFileProvider() throws Exception
    {
        AndromoActivity activity = open( 2 ).get();
        shadowOf( activity ).clickMenuItem( R.id.share );

        Intent send = nextChooserTarget( activity, Intent.ACTION_SEND );
        assertEquals( "image/*", send.getType() );
        assertTrue( ( send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION ) != 0 );
        Uri uri = send.getParcelableExtra( Intent.EXTRA_STREAM );
        assertEquals( "content", uri.getScheme() );
        // The authority is the package name plus ".provider", the one the screen passes to
        // FileProviderWrapper.
        assertEquals( activity.getPackageName() + ".provider", uri.getAuthority() );
        // Reading back through the content resolver must give exactly the asset's bytes.
        assertArrayEquals( asset( activity, 2 ), bytes( activity.getContentResolver().openInputStream( uri ) ) );

        // When the copy can't be written (the files folder is now a plain file), nothing starts.
        File files = activity.getFilesDir();
        // File.delete() removes a directory only when it is empty, so the copies go first.
        for( File copy : files.listFiles() )
        {
            assertTrue( copy.delete() );
        }
        // With a plain file where the directory was, writing the copy fails.
        assertTrue( files.delete() && files.createNewFile() );
        shadowOf( activity ).clickMenuItem( R.id.share );
        assertNull( shadowOf( activity ).getNextStartedActivity() );
    }

    @Test
    public void longPressOnThePhotoOpensTheContextMenuWhoseShareStartsTheChooser()
    {
        AndromoActivity activity = open( 1 ).get();
        // The photo was registered for the activity's context menu, which Robolectric shows as a
        // dialog.
        page( activity, 1 ).findViewById( R.id.photo ).performLongClick();

        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals( activity.getString( R.string.photo_context_menu_title ), shadowOf( menu ).getTitle().toString() );
        ListAdapter items = menu.getListView().getAdapter();
        // Wallpaper comes first and share second, so item 1 is share.
        assertEquals( 2, items.getCount() );
        assertEquals( activity.getString( R.string.photo_context_menu_wallpaper ), items.getItem( 0 ).toString() );
        assertEquals( activity.getString( R.string.photo_context_menu_share ), items.getItem( 1 ).toString() );

        shadowOf( menu ).clickOnItem( 1 );
        nextChooserTarget( activity, Intent.ACTION_SEND );
    }

    @Test
    public void wallpaperWithPermissionExportsThePhotoAndOffersItsMediaStoreEntry() throws Exception
    {
        AndromoActivity activity = open( 1 ).get();
        // Granted before the click, so the flow skips the permission request.
        shadowOf( activity.getApplication() ).grantPermissions( Manifest.permission.WRITE_EXTERNAL_STORAGE );

        File dir = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ), "Shark Wallpaper 4K" );
        // The second click writes wallpaper1.jpg instead of overwriting wallpaper.jpg; each time
        // the attach intent must carry a MediaStore images URI.
        for( String name : new String[]{ "wallpaper.jpg", "wallpaper1.jpg" } )
        {
            shadowOf( activity ).clickMenuItem( R.id.set_as_wallpaper );
            Intent attach = nextChooserTarget( activity, Intent.ACTION_ATTACH_DATA );
            assertTrue( attach.getData().toString().startsWith( MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" ) );
            assertArrayEquals( asset( activity, 1 ), bytes( new FileInputStream( new File( dir, name ) ) ) );
        }

        // A row the media scanner already made is used as it is.
        shadowOf( activity.getContentResolver() ).setCursor( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new BaseCursor()
        {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex( String column ) { return 0; }
            @Override public int getInt( int columnIndex ) { return 42; }
            @Override public void close() {}
        } );
        shadowOf( activity ).clickMenuItem( R.id.set_as_wallpaper );
        assertEquals( MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/42",
            nextChooserTarget( activity, Intent.ACTION_ATTACH_DATA ).getData().toString() );
    }

    /** Answers the permission request the activity made, as Android's permission screen would. */
    private static void answerStorageRequest( Activity activity, int result )
    {
        // The activity's requestPermissions shows up as a started intent with
        // ACTION_REQUEST_PERMISSIONS; this also consumes it from the queue.
        Intent request = shadowOf( activity ).getNextStartedActivity();
        assertEquals( PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction() );
        assertEquals( 2, shadowOf( activity ).getLastRequestedPermission().requestCode );
        Intent answer = new Intent()
            .putExtra( PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE } )
            .putExtra( PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{ result } );
        // Delivering this result reaches onRequestPermissionsResult with the names and results set
        // just above.
        shadowOf( activity ).receiveResult( request, Activity.RESULT_OK, answer );
    }

    @Test
    public void wallpaperWithoutPermissionAsksForItAfterTheRationaleWhereWanted()
    {
        AndromoActivity activity = open( 0 ).get();
        shadowOf( activity ).clickMenuItem( R.id.set_as_wallpaper );
        // Without a rationale the screen asks at once, showing no dialog.
        assertNull( ShadowDialog.getLatestDialog() );
        answerStorageRequest( activity, PackageManager.PERMISSION_DENIED );
        // An empty answer, as the platform gives when the request is cancelled, must start nothing
        // either.
        activity.onRequestPermissionsResult( 2, new String[0], new int[0] );
        assertNull( shadowOf( activity ).getNextStartedActivity() );

        // Once a rationale is wanted, the click shows the explanation dialog and holds back the
        // request until the positive button is pressed.
        shadowOf( activity.getPackageManager() ).setShouldShowRequestPermissionRationale(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, true );
        shadowOf( activity ).clickMenuItem( R.id.set_as_wallpaper );
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals( activity.getString( R.string.file_save_permission_request ),
            ( (TextView) dialog.findViewById( android.R.id.message ) ).getText().toString() );
        assertNull( shadowOf( activity ).getNextStartedActivity() );
        dialog.getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
        // Lets work posted by the button click run before the next step.
        shadowOf( Looper.getMainLooper() ).idle();

        shadowOf( activity.getApplication() ).grantPermissions( Manifest.permission.WRITE_EXTERNAL_STORAGE );
        answerStorageRequest( activity, PackageManager.PERMISSION_GRANTED );
        // With the permission granted, the screen exports the photo and starts the attach chooser.
        nextChooserTarget( activity, Intent.ACTION_ATTACH_DATA );
    }

    @Test
    public void wallpaperWithNoChooserHandlerGoesStraightToWallpaperManager() throws Exception
    {
        AndromoActivity activity = open( 0 ).get();
        shadowOf( activity.getApplication() ).grantPermissions( Manifest.permission.WRITE_EXTERNAL_STORAGE );
        // With activity checking on, starting an intent no activity resolves throws
        // ActivityNotFoundException, which sends the screen straight to WallpaperManager.
        shadowOf( activity.getApplication() ).checkActivities( true );

        shadowOf( activity ).clickMenuItem( R.id.set_as_wallpaper );
        // The shadow keeps the bitmap set for the system wallpaper; the test expects a width of
        // 240.
        Bitmap wallpaper = shadowOf( WallpaperManager.getInstance( activity ) ).getBitmap( WallpaperManager.FLAG_SYSTEM );
        assertEquals( 240, wallpaper.getWidth() );

        activity.sendBroadcast( new Intent( Intent.ACTION_WALLPAPER_CHANGED ) );
        activity.sendBroadcast( new Intent( Intent.ACTION_WALLPAPER_CHANGED ) );
        shadowOf( Looper.getMainLooper() ).idle();
        // Two change broadcasts give a single success toast, so the screen reacts to the first
        // only.
        assertEquals( 1, ShadowToast.shownToastCount() );
        assertEquals( activity.getString( R.string.wallpaper_set_successfully ), ShadowToast.getTextOfLatestToast() );
    }

    @Test
    public void restrictedDeviceOffersNoWallpaperEntry()
    {
        // Set before the screen opens so both the options menu and the context menu see it;
        // Robolectric resets the value after each test.
        ShadowBuild.setManufacturer( "Amazon" );
        AndromoActivity activity = open( 0 ).get();
        Menu menu = optionsMenu( activity );
        assertNull( menu.findItem( R.id.set_as_wallpaper ) );
        assertNotNull( menu.findItem( R.id.share ) );

        page( activity, 0 ).findViewById( R.id.photo ).performLongClick();
        ListAdapter items = ( (android.app.AlertDialog) ShadowDialog.getLatestDialog() ).getListView().getAdapter();
        // The context menu loses its wallpaper item too, leaving only share.
        assertEquals( 1, items.getCount() );
        assertEquals( activity.getString( R.string.photo_context_menu_share ), items.getItem( 0 ).toString() );
    }
}
