/*
 * Fetches the panel's movie categories through the shared Volley queue and turns each JSON item
 * into a Category, in the order the panel sent them. Nothing here filters on the lock value; the
 * whole list goes to the callback in one call.
 */
package com.jalroza.alphaiptv;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the movie categories from the panel (get_vod_categories). Every category, locked ones
 * too, reaches the callback on the main thread; a failed request is only logged.
 */
public class CategoriesLoader
{
    public interface Callback
    {
        void onCategoriesLoaded(List<Category> categories);
    }

    private Callback callback;

    public void setCallback(Callback callback)
    {
        this.callback = callback;
    }

    public void load()
    {
        String url = RequestManager.panelUrl("get_vod_categories").toString();
        RequestManager.getInstance().add(new JsonArrayRequest(url, new Response.Listener<JSONArray>()
        {
            @Override
            public void onResponse(JSONArray response)
            {
                List<Category> categories = new ArrayList<>();
                try
                {
                    for (int i = 0; i < response.length(); i++)
                    {
                        JSONObject item = response.getJSONObject(i);
                        Category category = new Category();
                        // category_id and category_name are required: getInt and getString throw
                        // JSONException when either is missing or cannot be converted, and the
                        // catch below then stops the callback entirely.
                        category.id = item.getInt("category_id");
                        category.name = item.getString("category_name");
                        // image and locked are optional. optString gives an empty string and
                        // optInt gives 0 when the key is absent, so a category without a lock
                        // value counts as unlocked.
                        category.image = item.optString("image");
                        category.locked = item.optInt("locked");
                        categories.add(category);
                    }
                }
                catch (JSONException e)
                {
                    // One bad item discards the whole list. The return skips the callback, so the
                    // caller never hears of the failure.
                    Log.e("CategoriesLoader", "Bad categories: " + e.getMessage());
                    return;
                }
                // The callback must be set before the response arrives, because it is called here
                // without a null check.
                callback.onCategoriesLoaded(categories);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Log.e("CategoriesLoader", "Loading categories failed: " + error);
            }
        }));
    }
}
