package com.jalroza.alphaiptv;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

import panel.PanelServer;

/**
 * The README's start command (not part of the test suite): starts the panel stand-in with the
 * sample catalogue, stores the panel's address and login in ActivationInfo's preferences as an
 * activated device holds them, launches MainActivity under Robolectric and prints the grid.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        PanelServer panel = PanelServer.start(Paths.get("stubs/panel/catalogue.txt"), 0);
        RuntimeEnvironment.getApplication().getSharedPreferences("ActivationInfo", Context.MODE_PRIVATE).edit()
                .putString("host", "http://127.0.0.1:" + panel.port())
                .putString("username", "demo")
                .putString("password", "secret")
                .commit();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        System.out.println("Live TV categories on screen: " + TestPanel.gridNames(activity));
        panel.stop();
    }
}
