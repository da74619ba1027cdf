/*
 * Shows the bundled asset photos in a swipeable pager, with one PhotoViewerFragment per page built
 * from three parallel string arrays: files, titles and captions. Users can toggle captions, share
 * a photo or set it as wallpaper from the options menu or the context menu. Sharing copies the
 * current asset into app-private storage and hands a provider URI to a chooser. Setting a
 * wallpaper first needs the external-storage write permission; then the asset is either streamed
 * straight into WallpaperManager or exported to a public Pictures folder, matched to a MediaStore
 * row and offered through an attach-data chooser. The captionsVisible flag is shared state: the
 * adapter reads it when it builds pages, and it is pushed to live fragments through the adapter's
 * weak references.
 */
package com.mivilix.wallpaper.shark.wallpaper4k;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivilix.wallpaper.shark.wallpaper4k.ads.AdPlacements;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

// Gallery photo viewer for gallery_823800_724619_185154.
// Sets wallpapers either directly via WallpaperManager (legacy) or through a
// "set as" chooser, depending on Android version.
public class Gallery185154_Content extends AndromoActivity implements ViewPager.OnPageChangeListener
{
    /**
     * The pager's activeView field is reset on every page selection; paging callbacks come back to
     * this activity.
     */
    PhotoViewPager viewPager;
    PhotoPagerAdapter pagerAdapter;

    int pendingIndex = -1;
    /**
     * Set to 2 before any permission request; the rationale dialog passes it to
     * requestPermissions, and onRequestPermissionsResult acts only on code 2.
     */
    private int permissionRequestCode;

    /**
     * When true, onCreate opens the pager at the page given by the "index_position" intent extra.
     */
    private boolean useIntentIndex = true;
    /**
     * Fixed at construction from DeviceFeatures; when false, both wallpaper menu entries are left
     * out and applyWallpaper returns at once.
     */
    private boolean wallpaperSupported = !DeviceFeatures.isWallpaperRestricted();
    private boolean shareSupported = true;
    /**
     * Gives the caption state on a fresh start; when false, the captions toggle is removed from
     * the options menu.
     */
    private boolean captionsEnabledDefault = true;

    /**
     * One checker is shared by every instance of this activity.
     */
    private static final AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    @Override
    protected boolean isParentReachable()
    {
        return parentChecker.isReachable( this, "material" );
    }

    @Override
    protected int getDetailOverridesResId()
    {
        // Swaps either unpinned detail style for its pinned counterpart, keeping the with-image or
        // no-image choice; any other style from the base class passes through unchanged.
        int resId = super.getDetailOverridesResId();
        if( resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage )
        {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if( resId == R.style.DetailOverrides_UnpinnedNoImage )
        {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray( R.array.activity_000_classes );
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString( R.string.Gallery185154_activity_title );
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected void setContentView()
    {
        setContentView( R.layout.photo_main );
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set just before a direct WallpaperManager.setStream call and cleared on failure or after the
     * success toast, so a wallpaper change while nothing is pending shows no toast.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Read by the adapter when it creates a page, flipped by the captions menu item, and saved
     * under "CaptionState".
     */
    private boolean captionsVisible = captionsEnabledDefault;
    private PhotoSettings photoSettings = null;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setToolbarTitle( R.string.Gallery185154_activity_title );

        if( savedInstanceState != null )
        {
            // Keeps the user's toggled caption state across recreation; the state defaults to
            // shown if the key is absent.
            captionsVisible = savedInstanceState.getBoolean( "CaptionState", true );
        }
        else
        {
            captionsVisible = captionsEnabledDefault;
        }

        // The same settings object is handed to every fragment the adapter creates.
        photoSettings = PhotoSettings.from( this );

        // Registered here and unregistered in onDestroy, so the receiver stays registered for the
        // activity's whole lifetime.
        IntentFilter filter = new IntentFilter( Intent.ACTION_WALLPAPER_CHANGED );
        registerReceiver( wallpaperReceiver, filter );

        pagerAdapter = new PhotoPagerAdapter( getSupportFragmentManager() );
        viewPager = findViewById( R.id.pager );

        Resources r = getResources();
        // Converts 16 dp to pixels for the current screen density, e.g. 32 px at density 2.0.
        int pageMargin = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 16, r.getDisplayMetrics() );
        viewPager.setPageMargin( pageMargin );

        viewPager.setAdapter( pagerAdapter );
        viewPager.setOnPageChangeListener( this );

        if( useIntentIndex )
        {
            int startIndex = -1;

            Bundle extras = getIntent().getExtras();
            if( extras != null )
            {
                // -1 marks an absent extra; in that case no setCurrentItem call is made.
                int extrasIndex = extras.getInt( "index_position", -1 );
                if( extrasIndex != -1 )
                {
                    startIndex = extrasIndex;
                }
            }

            if( startIndex != -1 )
            {
                // false jumps straight to the page without the scroll animation.
                viewPager.setCurrentItem( startIndex, false );
            }
        }

        LinearLayout layout = findViewById( R.id.contentAdLayout );
        AdLoader.loadAd( this, layout, AdPlacements.CONTENT );
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver( wallpaperReceiver );
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        // Repeats the onCreate ad load into the same container when the base class triggers a
        // delayed load.
        LinearLayout layout = findViewById( R.id.contentAdLayout );
        AdLoader.loadAd( this, layout, AdPlacements.CONTENT );
    }

    /**
     * Copies the asset for index into getFilesDir() under a name made of the current millisecond
     * time plus the asset's extension, so a .png photo stays .png. It then wraps the copy in a
     * provider URI that grants read access to the receiving app. Returns null when sharing is off,
     * when the index has no photo, or when any step of the copy or the URI lookup throws.
     */
    private Intent createShareIntent( int index )
    {
        if( shareSupported == false )
        {
            return null;
        }

        Intent shareIntent = new Intent( Intent.ACTION_SEND );
        shareIntent.setType( "image/*" );

        String photoPath = getPhotoPath( index );
        if( photoPath != "" )
        {
            // lastIndexOf finds the final dot, so the extension keeps its leading dot.
            String extension = photoPath.substring( photoPath.lastIndexOf( "." ) );
            String fileName = System.currentTimeMillis() + extension;
            File newFile = new File( getFilesDir(), fileName );

            try
            {
                InputStream is = getAssets().open( photoPath );
                int size = 1024;
                byte[] buffer = new byte[size];

                OutputStream os = new FileOutputStream( newFile );

                int bytesRead;
                // Copies in 1 KB chunks until read returns 0 or -1.
                while( ( bytesRead = is.read( buffer, 0, size ) ) > 0 )
                {
                    os.write( buffer, 0, bytesRead );
                }

                os.close();
                is.close();

                String providerName = getPackageName() + ".provider";
                // Any exception here or in the copy is caught below and turns into a null result,
                // which callers check before starting an activity.
                Uri uri = FileProviderWrapper.getUriForFile( getApplicationContext(), providerName, newFile );

                shareIntent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
                shareIntent.putExtra( Intent.EXTRA_STREAM, uri );
                return shareIntent;
            }
            catch( Exception e )
            {
                return null;
            }
        }

        return null;
    }

    /**
     * Wraps the share intent in a chooser titled with share_using; a null share intent passes
     * through unchanged, so callers must check for null.
     */
    private Intent createShareChooser( int index )
    {
        if( shareSupported == false )
        {
            return null;
        }

        Intent shareIntent = createShareIntent( index );
        if( shareIntent != null )
        {
            shareIntent = Intent.createChooser( shareIntent, getString( R.string.share_using ) );
        }

        return shareIntent;
    }

    /**
     * Handles ACTION_WALLPAPER_CHANGED. It toasts only while a direct set from this activity is
     * pending, then clears the flag so one set gives one toast.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive( Context context, Intent intent )
        {
            if( wallpaperSetPending == true )
            {
                Toast.makeText( context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG ).show();
                wallpaperSetPending = false;
            }
        }
    }

    private String getPhotoPath( int index )
    {
        Resources r = getResources();
        String[] photoFiles = r.getStringArray( R.array.Gallery185154_photo_files );

        if( index >= 0 && index < photoFiles.length )
        {
            String file = photoFiles[index];
            if( file != "" )
            {
                return "Gallery185154" + "/" + "gallery_823800_724619_185154" + "/" + file;
            }
        }

        return "";
    }

    /**
     * Fetches the page through instantiateItem, which also refreshes its entry in fragmentRefs,
     * then applies the caption state. Out-of-range indexes, such as index + 1 on the last page,
     * are ignored.
     */
    private void applyFragmentState( int index, boolean visible, boolean animate )
    {
        if( index >= 0 && index < pagerAdapter.getCount() )
        {
            PhotoViewerFragment photoFrag = (PhotoViewerFragment) pagerAdapter.instantiateItem( viewPager, index );
            if( photoFrag != null )
            {
                photoFrag.setCaptionsVisible( visible, animate );
            }
        }
    }

    @Override
    public final void onPageScrolled( int index, float positionOffset, int positionOffsetPixels )
    {
        // While dragging, keeps both the page at index and the next page, which is coming into
        // view, in the current caption state.
        applyFragmentState( index, captionsVisible, false );
        applyFragmentState( index + 1, captionsVisible, false );
    }

    @Override
    public final void onPageSelected( int index )
    {
        // Reset on every selection change before the new page is updated.
        viewPager.activeView = null;

        applyFragmentState( index, captionsVisible, false );
    }

    @Override
    public final void onPageScrollStateChanged( int state )
    {
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate( R.menu.photo_viewer_options_menu, menu );

        if( menu != null )
        {
            if( captionsEnabledDefault == false )
            {
                menu.removeItem( R.id.captions );
            }

            if( wallpaperSupported == false )
            {
                menu.removeItem( R.id.set_as_wallpaper );
            }
        }

        if( shareSupported == true )
        {
            // Added in code rather than from the menu resource, so it appears only when sharing is
            // supported.
            MenuItem shareItem = menu.add( 0, R.id.share, 0, R.string.options_menu_share );
            if( shareItem != null )
            {
                // ALWAYS keeps the share action in the toolbar.
                shareItem.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
                shareItem.setIcon( R.drawable.ic_share_black_24dp );
            }
        }

        return super.onCreateOptionsMenu( menu );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        int id = item.getItemId();

        switch( id )
        {
        case R.id.captions:
            // Flips the shared flag and animates only the visible page; the loop below updates the
            // other live pages without animation.
            captionsVisible = !captionsVisible;

            int currentItem = viewPager.getCurrentItem();
            applyFragmentState( currentItem, captionsVisible, true );

            for( int i = 0; i < pagerAdapter.getCount(); i++ )
            {
                Fragment fragment = null;
                // Keys are page positions. A missing or cleared reference yields null and that
                // page is skipped; it picks up the current flag from getItem when it is rebuilt.
                WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get( i );
                if( ref != null )
                {
                    fragment = ref.get();
                }

                PhotoViewerFragment frag = (PhotoViewerFragment) fragment;
                if( i != currentItem && frag != null )
                {
                    frag.setCaptionsVisible( captionsVisible, false );
                }
            }
            return true;

        case R.id.set_as_wallpaper:
            setAsWallpaper();
            return true;

        case R.id.share:
            // Shares whichever page is showing when the item is tapped.
            int currentIndex = viewPager.getCurrentItem();
            Intent shareChooser = createShareChooser( currentIndex );
            if( shareChooser != null )
            {
                startActivity( shareChooser );
            }
            return true;

        default:
            return super.onOptionsItemSelected( item );
        }
    }

    /**
     * Needs WRITE_EXTERNAL_STORAGE before applyWallpaper runs for the current page. If the
     * permission is already granted, it applies at once. Otherwise it asks, first showing the
     * rationale dialog when the system says one is due, and the answer arrives in
     * onRequestPermissionsResult with code 2, which re-reads the current page.
     */
    private void setAsWallpaper()
    {
        permissionRequestCode = 2;

        if( ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE )
            != PackageManager.PERMISSION_GRANTED )
        {
            if( ActivityCompat.shouldShowRequestPermissionRationale( this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE ) )
            {
                String message = getString( R.string.file_save_permission_request );
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick( DialogInterface dialog, int which )
                    {
                        // Only OK asks for the permission; Cancel just closes the dialog, so
                        // nothing is applied.
                        if( which == DialogInterface.BUTTON_POSITIVE )
                        {
                            String[] permissions = new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE };
                            ActivityCompat.requestPermissions( Gallery185154_Content.this, permissions, permissionRequestCode );
                        }
                    }
                };

                new AlertDialog.Builder( this ).setMessage( message )
                    .setPositiveButton( android.R.string.ok, listener )
                    .setNegativeButton( android.R.string.cancel, listener ).create().show();
            }
            else
            {
                String[] permissions = new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE };
                ActivityCompat.requestPermissions( this, permissions, 2 );
            }
        }
        else
        {
            applyWallpaper( viewPager.getCurrentItem() );
        }
    }

    @Override
    public void onRequestPermissionsResult( int code, String[] permissions, int[] grantResults )
    {
        // Other request codes are left to the base class.
        if( code != 2 )
        {
            super.onRequestPermissionsResult( code, permissions, grantResults );
            return;
        }

        // An empty result array means the request was interrupted; a denial does nothing further.
        if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
        {
            applyWallpaper( viewPager.getCurrentItem() );
        }
    }

    @Override
    public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo )
    {
        super.onCreateContextMenu( menu, v, menuInfo );
        menu.setHeaderTitle( R.string.photo_context_menu_title );

        if( wallpaperSupported == true )
        {
            // The group id selects the action in onContextItemSelected: 1 for wallpaper, 3 for
            // share. Every item uses item id 0, so the id cannot tell them apart.
            menu.add( 1, 0, 0, R.string.photo_context_menu_wallpaper );
        }

        if( shareSupported == true )
        {
            menu.add( 3, 0, 0, R.string.photo_context_menu_share );
        }
    }

    @Override
    public boolean onContextItemSelected( MenuItem item )
    {
        int currentItem = viewPager.getCurrentItem();
        if( currentItem != -1 )
        {
            // Dispatches on the group id set when the menu was built, not on the item id.
            switch( item.getGroupId() )
            {
            case 1:
                if( wallpaperSupported == true )
                {
                    setAsWallpaper();
                }
                return true;

            case 2:
                return true;

            case 3:
                if( shareSupported == true )
                {
                    Intent shareChooser = createShareChooser( currentItem );
                    if( shareChooser != null )
                    {
                        startActivity( shareChooser );
                    }
                }
                return true;

            default:
                return super.onContextItemSelected( item );
            }
        }
        else
        {
            return super.onContextItemSelected( item );
        }
    }

    /**
     * Follows one of two paths. Below Gingerbread, and only when WallpaperHelper rules out a
     * chooser, it streams the asset straight into WallpaperManager. Otherwise it exports the asset
     * to public Pictures, resolves a MediaStore content URI for it and launches an
     * ACTION_ATTACH_DATA chooser. If no activity can handle that chooser, it shows
     * WallpaperHelper's fallback if one exists; if not, it tries the direct stream path.
     */
    private void applyWallpaper( int index )
    {
        if( wallpaperSupported == false )
        {
            return;
        }

        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && WallpaperHelper.canUseChooser() == false )
        {
            // Legacy path: load image from assets and set directly via WallpaperManager
            String photoPath = getPhotoPath( index );
            if( photoPath != "" )
            {
                try
                {
                    // Set before the stream is written so the receiver treats the resulting change
                    // as this activity's own; reset in the catch block.
                    wallpaperSetPending = true;

                    InputStream is = getResources().getAssets().open( photoPath );

                    WallpaperManager wm = WallpaperManager.getInstance( this );
                    wm.setStream( is );
                    is.close();

                    getActivityTitleForAnalytics();
                }
                catch( IOException e )
                {
                    wallpaperSetPending = false;
                    Toast.makeText( this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG ).show();
                }
            }
        }
        else if( wallpaperSupported == true )
        {
            String photoPath = getPhotoPath( index );
            if( photoPath != "" )
            {
                Uri exportedUri = exportPhotoToGallery( index, wallpaperSupported );
                Uri mediaStoreUri = null;

                File exportedFile = new File( exportedUri.getPath() );
                String exportedPath = exportedFile.getAbsolutePath();

                String[] projection = new String[]{ MediaStore.MediaColumns._ID };
                String selection = MediaStore.MediaColumns.DATA + "=? ";
                String[] selectionParams = new String[]{ exportedPath };

                Uri externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver resolver = getContentResolver();

                // Reuses an existing MediaStore row for that path if there is one, e.g. row 42
                // gives EXTERNAL_CONTENT_URI with "/42" appended. If there is no row but the file
                // exists, a new row holding only the DATA path is inserted.
                Cursor cursor = resolver.query( externalUri, projection, selection, selectionParams, null );
                if( cursor != null && cursor.moveToFirst() )
                {
                    int idIdx = cursor.getColumnIndex( MediaStore.MediaColumns._ID );
                    int rowId = cursor.getInt( idIdx );
                    String strId = String.valueOf( rowId );
                    mediaStoreUri = Uri.withAppendedPath( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, strId );
                }
                else if( exportedFile.exists() )
                {
                    ContentValues values = new ContentValues();
                    values.put( MediaStore.Images.Media.DATA, exportedPath );
                    mediaStoreUri = getContentResolver()
                        .insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values );
                }
                if( cursor != null )
                {
                    cursor.close();
                }

                if( mediaStoreUri != null )
                {
                    Intent wallpaperIntent = new Intent( Intent.ACTION_ATTACH_DATA );
                    wallpaperIntent.setDataAndType( mediaStoreUri, "image/*" );
                    wallpaperIntent.putExtra( "mimeType", "image/*" );
                    // The grant flags let whichever app is picked open the content URI.
                    wallpaperIntent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION );

                    Intent chooser = Intent.createChooser( wallpaperIntent, getString( R.string.set_as_chooser_title ) );
                    // The chooser is started with FLAG_ACTIVITY_NEW_TASK.
                    chooser.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

                    getActivityTitleForAnalytics();

                    try
                    {
                        // If nothing can handle the attach-data intent, startActivity throws
                        // ActivityNotFoundException, which the catch below turns into a fallback.
                        startActivity( chooser );
                    }
                    catch( ActivityNotFoundException e )
                    {
                        if( WallpaperHelper.hasFallback() )
                        {
                            WallpaperHelper.showFallback( this );
                        }
                        else
                        {
                            // Last resort: try legacy setStream path
                            try
                            {
                                if( photoPath != "" )
                                {
                                    // Same direct path as the pre-Gingerbread branch, used as a
                                    // last resort; a failure shows the failure toast.
                                    wallpaperSetPending = true;

                                    InputStream is = getResources().getAssets().open( photoPath );

                                    WallpaperManager wm = WallpaperManager.getInstance( this );
                                    wm.setStream( is );
                                    is.close();

                                    getActivityTitleForAnalytics();
                                }
                            }
                            catch( IOException ioe )
                            {
                                wallpaperSetPending = false;
                                Toast.makeText( this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG ).show();
                            }
                            catch( NullPointerException npe )
                            {
                                wallpaperSetPending = false;
                                Toast.makeText( this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG ).show();
                            }
                        }
                    }
                }
            }
        }
    }

    private Uri exportPhotoToGallery( int index, boolean isWallpaper )
    {
        String photoPath = getPhotoPath( index );
        if( photoPath == "" )
        {
            return null;
        }

        Uri assetUri = Uri.parse( photoPath );
        if( assetUri == null )
        {
            return null;
        }

        String lastSegment = assetUri.getLastPathSegment();

        String baseName = lastSegment;
        String fileExt = lastSegment.substring( lastSegment.lastIndexOf( "." ) );

        if( isWallpaper == true )
        {
            if( lastSegment == null || "".equals( lastSegment ) )
            {
                baseName = "wallpaper";
                fileExt = ".jpg";
            }
            else
            {
                baseName = "wallpaper";
                fileExt = lastSegment.substring( lastSegment.lastIndexOf( "." ) );
            }
        }
        else if( lastSegment == null || "".equals( lastSegment ) )
        {
            baseName = "image";
            fileExt = ".jpg";
        }

        File galleryDir;
        // From Froyo on, uses the system's public Pictures directory; older builds put together
        // the same Pictures path under external storage by hand.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO )
        {
            galleryDir = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ),
                    File.separator + "Shark Wallpaper 4K" );
        }
        else
        {
            galleryDir = new File( Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                + File.separator + "Shark Wallpaper 4K" );
        }

        if( galleryDir.exists() == false )
        {
            // Created with any missing parents on the first export.
            galleryDir.mkdirs();
        }

        String dirPath = galleryDir.getAbsolutePath();
        String uniqueName = null;
        if( dirPath != null )
        {
            uniqueName = uniqueFilePath( dirPath, baseName, fileExt );
        }

        Uri exportUri = null;
        File exportFile = null;
        if( uniqueName != null )
        {
            exportUri = Uri.parse( uniqueName );
            if( exportUri != null )
            {
                exportFile = new File( exportUri.getPath() );
            }
        }

        if( exportFile != null )
        {
            try
            {
                AssetFileDescriptor afd = getResources().getAssets().openFd( photoPath );

                copyAssetToFile( afd, exportFile );

                // Asks the media scanner to index the new file so gallery apps can see it; the
                // broadcast is sent only after the copy succeeds.
                Intent scanIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportUri );
                sendBroadcast( scanIntent );
            }
            catch( IOException e )
            {
                e.printStackTrace();
                // The partially written file is removed when the copy throws.
                exportFile.delete();
            }
        }

        return exportUri;
    }

    private static String uniqueFilePath( String dir, String base, String ext )
    {
        int num = 0;
        String fileName = base + ext;
        File file = new File( dir, fileName );

        while( file.exists() == true )
        {
            num++;
            fileName = base + num + ext;
            file = new File( dir, fileName );
        }

        return "file://" + dir + File.separator + fileName;
    }

    /**
     * Streams the asset descriptor into dest through buffered streams with an 8 KB buffer. The
     * streams are closed in finally, and any IOException is logged and rethrown so the caller can
     * delete the partial file.
     */
    private static void copyAssetToFile( AssetFileDescriptor afd, File dest ) throws IOException
    {
        BufferedInputStream bis = null;
        OutputStream os = null;

        try
        {
            int bufferSize = 8192;
            byte[] buffer = new byte[bufferSize];

            bis = new BufferedInputStream( afd.createInputStream() );
            os = new BufferedOutputStream( new FileOutputStream( dest ) );

            int bytesRead;
            // read returns -1 only at end of stream; a short read still writes just the bytes
            // received.
            while( ( bytesRead = bis.read( buffer ) ) != -1 )
            {
                os.write( buffer, 0, bytesRead );
            }
        }
        catch( IOException e )
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            try
            {
                if( bis != null )
                {
                    bis.close();
                }
                if( os != null )
                {
                    os.close();
                }
            }
            catch( IOException e )
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );
        if( outState != null )
        {
            // Read back under the same key in onCreate and onRestoreInstanceState.
            outState.putBoolean( "CaptionState", captionsVisible );
        }
    }

    @Override
    protected void onRestoreInstanceState( Bundle savedInstanceState )
    {
        if( savedInstanceState != null )
        {
            // Read before calling super; the state defaults to shown if the key is absent.
            captionsVisible = savedInstanceState.getBoolean( "CaptionState", true );
        }
        super.onRestoreInstanceState( savedInstanceState );
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Builds one page per entry in the photo-file array. getItem indexes the titles and captions
     * arrays at the same position, so they must be at least as long. fragmentRefs maps each
     * position to a weak reference to its most recently instantiated fragment, letting the
     * activity reach live pages without keeping them in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter( FragmentManager fm )
        {
            super( fm );
        }

        @Override
        public final int getCount()
        {
            // Re-read from resources on each call; an empty array gives a pager with no pages.
            Resources r = getResources();
            String[] photoFiles = r.getStringArray( R.array.Gallery185154_photo_files );
            return photoFiles.length;
        }

        @Override
        public final Fragment getItem( int index )
        {
            Resources r = getResources();
            if( r != null )
            {
                String[] photoFiles = r.getStringArray( R.array.Gallery185154_photo_files );
                String[] photoTitles = r.getStringArray( R.array.Gallery185154_photo_titles );
                String[] photoCaptions = r.getStringArray( R.array.Gallery185154_photo_captions );

                if( photoFiles != null && photoTitles != null && photoCaptions != null )
                {
                    // Same path scheme as getPhotoPath. The caption flag is captured when the
                    // fragment is created, which is why toggling also pushes the flag to live
                    // fragments.
                    String photoPath = "Gallery185154" + "/" + "gallery_823800_724619_185154" + "/" + photoFiles[index];
                    return PhotoViewerFragment.newInstance( photoPath, photoTitles[index], photoCaptions[index],
                            captionsVisible, photoSettings );
                }

                return null;
            }

            return null;
        }

        @Override
        public final void destroyItem( ViewGroup container, int position, Object object )
        {
            super.destroyItem( container, position, object );

            // Clears the weak reference when the page is torn down; the map entry stays with an
            // empty reference, which the captions loop skips.
            WeakReference<Fragment> ref = fragmentRefs.get( Integer.valueOf( position ) );
            if( ref != null )
            {
                ref.clear();
            }
        }

        @Override
        public final Object instantiateItem( ViewGroup container, int position )
        {
            // The base class returns the fragment it holds for this position or creates one
            // through getItem; either way, the weak reference is replaced with one to the returned
            // fragment.
            Object obj = super.instantiateItem( container, position );
            if( obj != null )
            {
                PhotoViewerFragment frag = (PhotoViewerFragment) obj;

                WeakReference<Fragment> ref = fragmentRefs.get( Integer.valueOf( position ) );
                if( ref != null )
                {
                    ref.clear();
                }

                fragmentRefs.put( Integer.valueOf( position ), new WeakReference<Fragment>( frag ) );
            }

            return obj;
        }
    }
}
