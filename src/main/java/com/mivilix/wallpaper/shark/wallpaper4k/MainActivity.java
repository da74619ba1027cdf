/*
 * Builds its list in code without a layout: titles and gallery classes sit in two parallel arrays,
 * and the clicked position indexes both.
 */
package com.mivilix.wallpaper.shark.wallpaper4k;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

// The launcher: lists the galleries by their titles and opens the one chosen.
public class MainActivity extends AppCompatActivity
{
    /**
     * Must stay in the same order and length as the titles array in onCreate; position 1 opens
     * Gallery185154_Content.
     */
    private static final Class<?>[] GALLERIES = { Gallery185152_Content.class, Gallery185154_Content.class };

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        String[] titles = { getString( R.string.Gallery185152_activity_title ), getString( R.string.Gallery185154_activity_title ) };

        ListView list = new ListView( this );
        list.setAdapter( new ArrayAdapter<String>( this, android.R.layout.simple_list_item_1, titles ) );
        list.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id )
            {
                // A position beyond GALLERIES would throw ArrayIndexOutOfBoundsException, so the
                // two arrays must stay in step.
                startActivity( new Intent( MainActivity.this, GALLERIES[position] ) );
            }
        } );
        setContentView( list );
    }
}
