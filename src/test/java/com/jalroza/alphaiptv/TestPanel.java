package com.jalroza.alphaiptv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import panel.PanelServer;

/** Starts the panel stand-in with the sample catalogue and points ActivationInfo at it. */
class TestPanel
{
    static PanelServer start(String password) throws Exception
    {
        PanelServer server = PanelServer.start(Paths.get("stubs/panel/catalogue.txt"), 0);
        ActivationInfo info = ActivationInfo.getInstance();
        info.host = "http://127.0.0.1:" + server.port();
        info.username = "demo";
        info.password = password;
        return server;
    }

    /** The category names the grid of CategoriesFragment shows, once it is there. */
    static List<String> gridNames(Activity activity) throws InterruptedException
    {
        waitFor(() -> activity.findViewById(R.id.categoriesList) != null);
        RecyclerView grid = activity.findViewById(R.id.categoriesList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++)
        {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.txt_name)).getText().toString());
        }
        return names;
    }

    /** Chooses an item of the activity's options menu, then prepares the menu as Android does. */
    static Menu chooseMenuItem(Activity activity, int id)
    {
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(id));
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** A private field of an object, for state that only the players and the stand-in hold. */
    static Object field(Object owner, String name) throws ReflectiveOperationException
    {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        if (!condition.getAsBoolean())
        {
            throw new AssertionError("timed out");
        }
    }
}
