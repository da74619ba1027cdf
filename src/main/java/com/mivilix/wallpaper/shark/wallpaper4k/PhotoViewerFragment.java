/*
 * newInstance packs path, texts, caption state and settings into the arguments, and onCreateView
 * reads them back each time the view is made. setCaptionsVisible writes the new state into those
 * same arguments before touching any view, so pages created or restored later start in the latest
 * state. captionPanel is the only view reference kept, held from onCreateView to onDestroyView.
 */
package com.mivilix.wallpaper.shark.wallpaper4k;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

// One page of a gallery: the photo from assets, loaded with Glide, with its title and caption.
// Everything it shows is kept in its arguments, so the pager can restore it.
public class PhotoViewerFragment extends Fragment
{
    /**
     * Argument keys, shared by newInstance, onCreateView and setCaptionsVisible.
     */
    private static final String ARG_ASSET_PATH = "assetPath";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captionsVisible";
    private static final String ARG_SETTINGS = "settings";

    /**
     * Null while the fragment has no view; setCaptionsVisible uses that to only record the state.
     */
    private View captionPanel;

    public static PhotoViewerFragment newInstance( String assetPath, String title, String caption,
            boolean captionsVisible, PhotoSettings settings )
    {
        Bundle args = new Bundle();
        args.putString( ARG_ASSET_PATH, assetPath );
        args.putString( ARG_TITLE, title );
        args.putString( ARG_CAPTION, caption );
        args.putBoolean( ARG_CAPTIONS_VISIBLE, captionsVisible );
        args.putSerializable( ARG_SETTINGS, settings );

        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments( args );
        return fragment;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        Bundle args = getArguments();
        View view = inflater.inflate( R.layout.photo_viewer, container, false );
        ( (TextView) view.findViewById( R.id.photo_title ) ).setText( args.getString( ARG_TITLE ) );
        ( (TextView) view.findViewById( R.id.photo_caption ) ).setText( args.getString( ARG_CAPTION ) );
        captionPanel = view.findViewById( R.id.caption_panel );
        // Starts in the state stored in the arguments, which setCaptionsVisible may have changed
        // since creation.
        captionPanel.setVisibility( args.getBoolean( ARG_CAPTIONS_VISIBLE ) ? View.VISIBLE : View.GONE );

        ImageView photo = view.findViewById( R.id.photo );
        // A long press on the photo opens the activity's context menu.
        getActivity().registerForContextMenu( photo );
        // Glide.with(this) ties the load to this fragment's lifecycle, so a page leaving the pager
        // stops its request.
        Glide.with( this ).load( Uri.parse( "file:///android_asset/" + args.getString( ARG_ASSET_PATH ) ) ).into( photo );
        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Drops the reference so later toggles do not animate a detached view.
        captionPanel = null;
    }

    /** Shows or hides the title and caption, fading them when animated; a page not made yet keeps the state. */
    public void setCaptionsVisible( boolean visible, boolean animated )
    {
        // Stored first so the state survives even when the method returns early below.
        getArguments().putBoolean( ARG_CAPTIONS_VISIBLE, visible );
        if( captionPanel == null )
        {
            return;
        }

        final View panel = captionPanel;
        // Stopping a running fade also skips its end action, so a cancelled fade-out leaves the
        // panel visible at partial alpha.
        panel.animate().cancel();
        if( animated == false )
        {
            panel.setAlpha( 1f );
            panel.setVisibility( visible ? View.VISIBLE : View.GONE );
            return;
        }

        long duration = ( (PhotoSettings) getArguments().getSerializable( ARG_SETTINGS ) ).captionFadeMillis;
        if( visible )
        {
            // A panel still visible from a cancelled fade-out keeps its current alpha and fades up
            // from there; only a hidden panel restarts from 0.
            if( panel.getVisibility() != View.VISIBLE )
            {
                panel.setAlpha( 0f );
                panel.setVisibility( View.VISIBLE );
            }
            panel.animate().alpha( 1f ).setDuration( duration );
        }
        else
        {
            panel.animate().alpha( 0f ).setDuration( duration ).withEndAction( new Runnable()
            {
                @Override
                public void run()
                {
                    // Alpha is put back to 1 so a later instant show or recreated view is fully
                    // opaque.
                    panel.setVisibility( View.GONE );
                    panel.setAlpha( 1f );
                }
            } );
        }
    }
}
