package com.jalroza.alphaiptv;

import static org.junit.Assert.assertEquals;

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
        panel = TestPanel.start("secret");
    }

    @After
    public void stopPanel()
    {
        panel.stop();
    }

    @Test
    public void startShowsTopLevelLiveCategories() throws Exception
    {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        List<String> names = TestPanel.gridNames(activity);
        assertEquals(List.of("News", "Sports"), names);
        assertEquals(4, MyApplication.contentHelper.loadAllChannels().size());
    }
}
