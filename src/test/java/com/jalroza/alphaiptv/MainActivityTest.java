/*
 * Drives MainActivity, ChannelsActivity and MoviesListActivity under Robolectric against a local
 * panel started for each test. Each test checks what a screen shows and which intent a tap starts.
 * Screens that read the network are waited on through TestPanel helpers, while the channel tests
 * seed the store with ContentHelperTest.fill.
 */
package com.jalroza.alphaiptv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import panel.PanelServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    private PanelServer panel;

    @Before
    public void startPanel() throws Exception
    {
        // A new panel for each test, stopped again in stopPanel.
        panel = TestPanel.start("secret");
    }

    @After
    public void stopPanel()
    {
        panel.stop();
    }

    private static ListView list(Activity activity)
    {
        // MoviesListActivity sets a bare ListView as its content view, so that view is the first
        // child of the content frame.
        return (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void startShowsTopLevelLiveCategoriesAndATapOpensTheirChannels() throws Exception
    {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Expects the panel's two top-level live categories, which appear only after the refresh
        // chain has stored them.
        assertEquals(List.of("News", "Sports"), TestPanel.gridNames(activity));
        // All four panel streams were stored by replaceLiveContent.
        assertEquals(4, MyApplication.contentHelper.loadAllChannels().size());

        RecyclerView grid = activity.findViewById(R.id.categoriesList);
        // Taps the second cell, Sports. The intent must carry its id 2 and its name, and the tap
        // must also record 2 in MyApplication.selectedCategoryId.
        grid.getChildAt(1).findViewById(R.id.holder).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChannelsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("PARENT_CATEGORY", 0));
        assertEquals("Sports", intent.getStringExtra("PARENT_NAME"));
        assertEquals(2, MyApplication.selectedCategoryId);
    }

    @Test
    public void moviesShowOnlyUnlockedCategories() throws Exception
    {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TestPanel.gridNames(activity);
        activity.findViewById(R.id.btn_movies).performClick();
        // Idling the main looper runs the fragment transaction queued by the movies button before
        // the wait for the network.
        shadowOf(Looper.getMainLooper()).idle();
        // Waits for two cells. PanelConnectionTest shows the loader receives three movie
        // categories, one of them locked, so the grid drops the third.
        TestPanel.waitFor(() -> ((RecyclerView) activity.findViewById(R.id.categoriesList)).getChildCount() == 2);
        assertEquals(List.of("Action", "Drama"), TestPanel.gridNames(activity));
    }

    @Test
    public void aChannelTapPlaysThatRowOfTheCategory() throws Exception
    {
        // Seeds the store directly; no MainActivity runs, so nothing refreshes the store from the
        // panel.
        ContentHelperTest.fill(MyApplication.contentHelper);
        Intent start = new Intent().putExtra("PARENT_CATEGORY", 1).putExtra("PARENT_NAME", "News");
        ChannelsActivity activity = Robolectric.buildActivity(ChannelsActivity.class, start).setup().get();
        assertEquals("News", activity.getTitle().toString());
        ListView channels = activity.findViewById(R.id.channels_list);
        // Category 1 holds channels 7 to 18 from fill.
        assertEquals(12, channels.getCount());
        // Row 3 is channel 10 by id, yet CHANNEL_ID must carry 3, the row index, alongside
        // CATEGORY_ID 1.
        shadowOf(channels).performItemClick(3);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("CATEGORY_ID", 0));
        assertEquals(3, intent.getIntExtra("CHANNEL_ID", 0));
    }

    @Test
    public void aCategoryShowsItsSubCategoriesAboveItsChannels() throws Exception
    {
        // Running MainActivity first lets its refresh fill the store from the panel before
        // ChannelsActivity reads it.
        TestPanel.gridNames(Robolectric.setupActivity(MainActivity.class));
        Intent start = new Intent().putExtra("PARENT_CATEGORY", 1).putExtra("PARENT_NAME", "News");
        ChannelsActivity activity = Robolectric.buildActivity(ChannelsActivity.class, start).setup().get();
        // Here category 1 has one sub-category and two channels of its own.
        assertEquals(List.of("Local News"), TestPanel.gridNames(activity));
        assertEquals(2, ((ListView) activity.findViewById(R.id.channels_list)).getCount());

        ((RecyclerView) activity.findViewById(R.id.categoriesList)).getChildAt(0).findViewById(R.id.holder).performClick();
        // A tap on the sub-category opens ChannelsActivity again one level down, for category 3.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChannelsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("PARENT_CATEGORY", 0));
        assertEquals("Local News", intent.getStringExtra("PARENT_NAME"));
    }

    @Test
    public void favoritesListsTheFavouriteChannels() throws Exception
    {
        ContentHelperTest.fill(MyApplication.contentHelper);
        // Channel 9 is made a favourite before the activity starts.
        MyApplication.contentHelper.addFavorite(9);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.btn_favorites).performClick();
        // The favourites button starts ChannelsActivity with -2, and that same intent then builds
        // the favourites screen.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ChannelsActivity favorites = Robolectric.buildActivity(ChannelsActivity.class, intent).setup().get();
        assertEquals("Favorites", favorites.getTitle().toString());
        ListView channels = favorites.findViewById(R.id.channels_list);
        assertEquals(1, channels.getCount());
        assertEquals(-2, intent.getIntExtra("PARENT_CATEGORY", 0));
    }

    @Test
    public void aMovieTapPlaysItsUrl() throws Exception
    {
        Intent start = new Intent().putExtra("PARENT_CATEGORY", 10).putExtra("PARENT_NAME", "Action");
        MoviesListActivity activity = Robolectric.buildActivity(MoviesListActivity.class, start).setup().get();
        ListView movies = list(activity);
        // Waits for the two movies of category 10 to arrive from the panel.
        TestPanel.waitFor(() -> movies.getCount() == 2);
        // Row 1 is the second movie; the expected URL ends in its stream id and container
        // extension, 101.mkv.
        shadowOf(movies).performItemClick(1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VlcVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ActivationInfo.getInstance().host + "/movie/demo/secret/101.mkv", intent.getStringExtra("MOVIE_URL"));
    }
}
