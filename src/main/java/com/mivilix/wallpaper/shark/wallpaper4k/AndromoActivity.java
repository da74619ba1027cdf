/*
 * Subclasses answer the abstract questions, and onCreate, onStart and onOptionsItemSelected use
 * the answers in a fixed order: the detail style before the platform builds the window, then the
 * layout, then the toolbar. The Up arrow and its handling both depend on ParentChecker.findParent,
 * which looks each declared parent class up in the package manager. The only state is a flag that
 * keeps the delayed ad call to one per activity instance.
 */
package com.mivilix.wallpaper.shark.wallpaper4k;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

// Base of the app's screens: applies the detail style, sets the content view, sets up the toolbar
// with Up to the parent screen, and calls onDelayedAdLoad once after the screen has started.
public abstract class AndromoActivity extends AppCompatActivity
{
    /** How long after the screen has started onDelayedAdLoad is called. */
    private static final long DELAYED_AD_LOAD_MILLIS = 1000;

    /**
     * Set before posting, so a stop and restart of the same instance does not queue a second call;
     * a recreated activity is a new instance and posts again.
     */
    private boolean delayedAdLoadPosted = false;

    /** Whether Up is offered; a screen usually asks its ParentChecker. */
    protected abstract boolean isParentReachable();

    /** Class names of the screens that Up may return to, the first declared one is used. */
    public abstract String[] getParentClassNamesArray();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean isToolbarEnabled();

    /** Detail screens get the style that getDetailOverridesResId returns. */
    protected abstract boolean isDetailActivity();

    /** True when the screen colours its window itself; the base leaves the theme's colours. */
    protected abstract boolean getHandleCustomWindowColor();

    /** Sets the screen's layout; called from onCreate after the detail style is applied. */
    protected abstract void setContentView();

    /**
     * Subclasses may return another style; it is read only when isDetailActivity() is true.
     */
    protected int getDetailOverridesResId()
    {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        if( isDetailActivity() )
        {
            // Passing true lets the style's values replace ones the theme already sets; doing this
            // before super.onCreate and setContentView means the window and the inflated views
            // read the overridden values.
            getTheme().applyStyle( getDetailOverridesResId(), true );
        }
        super.onCreate( savedInstanceState );
        setContentView();

        ActionBar actionBar = getSupportActionBar();
        if( isToolbarEnabled() )
        {
            // The Up arrow appears only when the subclass reports a reachable parent.
            actionBar.setDisplayHomeAsUpEnabled( isParentReachable() );
        }
        else
        {
            actionBar.hide();
        }
    }

    protected void setToolbarTitle( int titleResId )
    {
        getSupportActionBar().setTitle( titleResId );
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        if( delayedAdLoadPosted == false )
        {
            // A stop and restart calls onStart again, and the flag makes that a no-op.
            delayedAdLoadPosted = true;
            // A view's queue drops the call once the window is gone.
            getWindow().getDecorView().postDelayed( new Runnable()
            {
                @Override
                public void run()
                {
                    onDelayedAdLoad();
                }
            }, DELAYED_AD_LOAD_MILLIS );
        }
    }

    /** Called once, a moment after the screen has started, to load its ads again. */
    public void onDelayedAdLoad()
    {
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        if( item.getItemId() == android.R.id.home )
        {
            // If no declared parent exists, the press falls through to super.
            ComponentName parent = ParentChecker.findParent( this );
            if( parent != null )
            {
                // With FLAG_ACTIVITY_CLEAR_TOP, screens above an existing parent in the task are
                // closed, and finish() removes this screen even when the parent was not in the
                // task.
                startActivity( new Intent().setComponent( parent ).addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP ) );
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected( item );
    }

    /** Tells whether a screen's parent, named in its getParentClassNamesArray(), can be opened. */
    public static class ParentChecker
    {
        /**
         * True when the activity is one of the app's screens and one of its parent class names is
         * an activity this app declares. The navigation style ("material") needs no other test.
         */
        public boolean isReachable( Activity activity, String navigationStyle )
        {
            // The instanceof test makes other activity types give false instead of failing the
            // cast.
            return activity instanceof AndromoActivity && findParent( (AndromoActivity) activity ) != null;
        }

        static ComponentName findParent( AndromoActivity activity )
        {
            // Names are tried in array order, so the first declared one wins; an empty array
            // returns null.
            for( String className : activity.getParentClassNamesArray() )
            {
                // The package comes from the activity, so only activities of this app can match.
                ComponentName parent = new ComponentName( activity, className );
                try
                {
                    // Only the lookup matters: it throws NameNotFoundException for a class the app
                    // does not declare, and the returned info is unused.
                    activity.getPackageManager().getActivityInfo( parent, 0 );
                    return parent;
                }
                catch( PackageManager.NameNotFoundException e )
                {
                    // Not declared; try the next name.
                }
            }
            return null;
        }
    }
}
