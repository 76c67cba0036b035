/*
 * Runs ContentHelper against a SQLite database under Robolectric, filled before each test by fill.
 * The other test classes also call fill to seed MyApplication's store. The tests cover reads by
 * parent and by category, the order of favourites, adding and removing favourites, and that
 * replaceLiveContent keeps favourites and rolls back on bad JSON.
 */
package com.jalroza.alphaiptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentHelperTest
{
    private final ContentHelper store = new ContentHelper();

    /** Category 1 (top level) with 12 channels, 7 to 18; category 3 inside 1 with channel 30. */
    static void fill(ContentHelper store) throws Exception
    {
        // Twelve channels, ids 7 to 18, all in category 1; together with channel 30 below that
        // makes 13 rows.
        JSONArray streams = new JSONArray();
        for (int id = 7; id <= 18; id++)
        {
            streams.put(new JSONObject().put("stream_id", id).put("name", "Channel " + id).put("stream_icon", "").put("category_id", 1));
        }
        streams.put(new JSONObject("{\"stream_id\":30,\"name\":\"Local\",\"stream_icon\":\"\",\"category_id\":3}"));
        // parent_id 0 makes News the only top-level category; Local sits under it with id 3.
        store.replaceLiveContent(new JSONArray("[{\"category_id\":1,\"category_name\":\"News\",\"parent_id\":0,\"image\":\"\",\"locked\":0},"
                + "{\"category_id\":3,\"category_name\":\"Local\",\"parent_id\":1,\"image\":\"\",\"locked\":0}]"), streams);
    }

    private static List<Integer> ids(List<Channel> channels)
    {
        List<Integer> ids = new ArrayList<>();
        for (Channel channel : channels)
        {
            ids.add(channel.id);
        }
        return ids;
    }

    @Before
    public void setUp() throws Exception
    {
        fill(store);
    }

    @Test
    public void categoriesAreReadByParent()
    {
        // getCategories(0) returns only News, and getCategories(1) returns Local with id 3.
        // loadCategories ignores the parent and returns both.
        assertEquals("News", store.getCategories(0).get(0).name);
        assertEquals(1, store.getCategories(0).size());
        assertEquals(3, store.getCategories(1).get(0).id);
        assertEquals(2, store.loadCategories().size());
    }

    @Test
    public void channelsAreReadByCategoryAllAndFavourites()
    {
        assertEquals(List.of(30), ids(store.loadChannels(3)));
        assertEquals(12, store.loadChannels(1).size());
        assertEquals(13, store.loadAllChannels().size());
        store.addFavorite(30);
        store.addFavorite(8);
        // Added as 30 and then 8, but read back as 8, 30, because the query orders by channel id,
        // not by when a favourite was added.
        assertEquals(List.of(8, 30), ids(store.loadFavoriteChannels()));
    }

    @Test
    public void favouritesAreAddedAndRemoved()
    {
        assertFalse(store.isFavorite(9));
        // insert returns the new row id, which is positive on success.
        assertTrue(store.addFavorite(9) > 0);
        assertTrue(store.isFavorite(9));
        store.removeFavorite(9);
        assertFalse(store.isFavorite(9));
    }

    @Test
    public void replacingTheContentKeepsFavouritesAndBadDataChangesNothing() throws Exception
    {
        store.addFavorite(30);
        // Refilling wipes and rewrites channel 30. The favourite survives because
        // replaceLiveContent leaves the favorites table alone.
        fill(store);
        assertTrue(store.isFavorite(30));
        assertEquals(List.of(30), ids(store.loadFavoriteChannels()));
        // With no category_id, getInt throws and the transaction rolls back, so all 13 channels
        // from fill remain.
        store.replaceLiveContent(new JSONArray("[{\"category_name\":\"No id\"}]"), new JSONArray());
        assertEquals(13, store.loadAllChannels().size());
    }

    @Test
    public void anUnsetSettingReadsNull()
    {
        // No setting is written anywhere in these tests, so any key reads null.
        assertNull(store.getSetting("ar"));
    }
}
