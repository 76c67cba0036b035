/*
 * Checks the app's panel traffic end to end: the movie category loader, a live refresh that fails
 * on a wrong password, and ActivationInfo persistence. Each test that needs a panel starts its
 * own, and the last test starts none.
 */
package com.jalroza.alphaiptv;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import panel.PanelServer;

@RunWith(RobolectricTestRunner.class)
public class PanelConnectionTest
{
    private PanelServer panel;

    @After
    public void stopPanel()
    {
        // panel is null when a test started no panel.
        if (panel != null)
        {
            panel.stop();
        }
    }

    @Test
    public void categoriesLoaderHandsOnEveryMovieCategoryWithItsLock() throws Exception
    {
        panel = TestPanel.start("secret");
        final List<Category> loaded = new ArrayList<>();
        CategoriesLoader loader = new CategoriesLoader();
        // Adding into the list from the callback lets the wait below end as soon as anything
        // arrives.
        loader.setCallback(loaded::addAll);
        loader.load();
        TestPanel.waitFor(() -> !loaded.isEmpty());
        // All three categories arrive, including the locked Late Night with locked 1, so filtering
        // happens only in the grid.
        assertEquals(3, loaded.size());
        assertEquals("Late Night", loaded.get(2).name);
        assertEquals(1, loaded.get(2).locked);
        assertEquals(0, loaded.get(0).locked);
    }

    @Test
    public void aWrongPasswordLeavesTheStoreAsItWas() throws Exception
    {
        ContentHelperTest.fill(MyApplication.contentHelper);
        // A panel expecting a different password makes the refresh fail, so the failure listener
        // shows the grid from the seeded store.
        panel = TestPanel.start("wrong");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Only News, the one top-level category from fill, and all 13 channels remain, so nothing
        // was replaced.
        assertEquals(List.of("News"), TestPanel.gridNames(activity));
        assertEquals(13, MyApplication.contentHelper.loadAllChannels().size());
    }

    @Test
    public void savedActivationIsReadBackByAFreshLoad() throws Exception
    {
        ActivationInfo info = ActivationInfo.getInstance();
        info.host = "http://127.0.0.1:9";
        info.username = "someone";
        info.save();
        Field instance = ActivationInfo.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the private static instance forces getInstance to build a new object, which
        // must read the saved values back.
        instance.set(null, null);
        assertEquals("someone", ActivationInfo.getInstance().username);
        assertEquals("http://127.0.0.1:9", ActivationInfo.getInstance().host);
    }
}
