/*
 * Wires the three buttons, then refreshes the live content in two chained requests: categories
 * first, streams only once categories have arrived. Both answers go to
 * ContentHelper.replaceLiveContent in a single call. The live grid appears only when that chain
 * ends, whether it succeeded or failed.
 */
package com.jalroza.alphaiptv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;

/**
 * The launcher: refreshes the live categories and channels from the panel into the local store,
 * then shows the live category grid. The buttons switch between live and movie categories and open
 * the favourites.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_live).setOnClickListener(this);
        findViewById(R.id.btn_movies).setOnClickListener(this);
        findViewById(R.id.btn_favorites).setOnClickListener(this);
        refreshLive();
    }

    /**
     * A failed request leaves the store as it was; the grid then shows what it holds.
     */
    private void refreshLive()
    {
        // Shared by both requests: a failure at either step skips the store update but still shows
        // the live grid.
        final Response.ErrorListener failed = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Log.e("MainActivity", "Live refresh failed: " + error);
                showCategories(0);
            }
        };
        RequestManager.getInstance().add(new JsonArrayRequest(RequestManager.panelUrl("get_live_categories").toString(), new Response.Listener<JSONArray>()
        {
            @Override
            public void onResponse(final JSONArray categories)
            {
                // Nested so that streams are fetched only after categories, and the pair handed to
                // the store comes from the same refresh; categories is final so this listener can
                // capture it.
                RequestManager.getInstance().add(new JsonArrayRequest(RequestManager.panelUrl("get_live_streams").toString(), new Response.Listener<JSONArray>()
                {
                    @Override
                    public void onResponse(JSONArray streams)
                    {
                        // Runs on the main thread, where Volley delivers responses. Bad JSON
                        // leaves the store unchanged and still falls through to showing the grid.
                        MyApplication.contentHelper.replaceLiveContent(categories, streams);
                        showCategories(0);
                    }
                }, failed));
            }
        }, failed));
    }

    private void showCategories(int mode)
    {
        Bundle args = new Bundle();
        args.putInt("MODE", mode);
        CategoriesFragment fragment = new CategoriesFragment();
        fragment.setArguments(args);
        // commitAllowingStateLoss because this can run from a network callback after the activity
        // has saved its state, where commit would throw IllegalStateException.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view)
    {
        // Mode 0 is the live grid and mode 1 the movie grid. Each click builds a new fragment that
        // replaces the current one.
        if (view.getId() == R.id.btn_live)
        {
            showCategories(0);
        }
        else if (view.getId() == R.id.btn_movies)
        {
            showCategories(1);
        }
        else
        {
            // Any other registered view is the favourites button. ChannelsActivity reads the id -2
            // as the favourites list.
            Intent intent = new Intent(this, ChannelsActivity.class);
            intent.putExtra("PARENT_CATEGORY", -2);
            intent.putExtra("PARENT_NAME", "Favorites");
            startActivity(intent);
        }
    }
}
