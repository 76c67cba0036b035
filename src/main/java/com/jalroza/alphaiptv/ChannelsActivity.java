/*
 * Builds a plain list of channel names for one category from the local store. When that category
 * has children in the store, it also places a CategoriesFragment for them in the sub_categories
 * container. The id from PARENT_CATEGORY is used for the channel query, for the tap's intent and
 * for the sub-category lookup.
 */
package com.jalroza.alphaiptv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The channels of one category from the local store (PARENT_CATEGORY -2: the favourites), below
 * the grid of its sub-categories when it has any. A tap plays the channel at that position of the
 * same list.
 */
public class ChannelsActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channels);
        // Final because the click listener below captures it.
        final int categoryId = getIntent().getIntExtra("PARENT_CATEGORY", -1);
        setTitle(getIntent().getStringExtra("PARENT_NAME"));
        // The adapter's rows keep this list's order (sorted by channel id, see ContentHelper), so
        // a row position indexes this same list.
        List<Channel> channels = categoryId == -2 ? MyApplication.contentHelper.loadFavoriteChannels()
                : MyApplication.contentHelper.loadChannels(categoryId);
        List<String> names = new ArrayList<>();
        for (Channel channel : channels)
        {
            names.add(channel.name);
        }
        ListView list = findViewById(R.id.channels_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(ChannelsActivity.this, VideoActivity.class);
                intent.putExtra("CATEGORY_ID", categoryId);
                // Sends the row index, not channel.id. With ContentHelperTest's data, the fourth
                // row of category 1 sends 3, although that channel's id is 10. CATEGORY_ID, which
                // is -2 for favourites, names the list the index belongs to.
                intent.putExtra("CHANNEL_ID", position);
                startActivity(intent);
            }
        });
        // Only a category with stored children gets the sub-category grid; the fragment receives
        // this category as PARENT_ID.
        if (!MyApplication.contentHelper.getCategories(categoryId).isEmpty())
        {
            Bundle args = new Bundle();
            args.putInt("MODE", 0);
            args.putBoolean("IS_CHILD", true);
            args.putInt("PARENT_ID", categoryId);
            CategoriesFragment fragment = new CategoriesFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.sub_categories, fragment).commit();
        }
    }
}
