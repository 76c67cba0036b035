/*
 * Shows the movie names of the category in PARENT_CATEGORY, fetched from the panel with
 * get_vod_streams, in a ListView that makes up the whole content view. The response array is kept
 * as it came, and the adapter gets one name per item in the same order, so a tap's position
 * indexes that array. A tap builds a direct movie URL from ActivationInfo and the tapped item and
 * starts VlcVideoActivity with it.
 */
package com.jalroza.alphaiptv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The movies of one category from the panel (get_vod_streams). A tap plays the movie.
 */
public class MoviesListActivity extends AppCompatActivity
{
    /**
     * Empty until the response arrives. The list has no rows before then, so no tap can read it
     * early.
     */
    private JSONArray movies = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("PARENT_NAME"));
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                ActivationInfo info = ActivationInfo.getInstance();
                // The position equals the array index because onResponse adds the names in array
                // order.
                JSONObject movie = movies.optJSONObject(position);
                Intent intent = new Intent(MoviesListActivity.this, VlcVideoActivity.class);
                // The URL has the form host/movie/username/password/stream_id.container_extension,
                // so stream_id 101 with extension mkv ends it in /101.mkv.
                intent.putExtra("MOVIE_URL", info.host + "/movie/" + info.username + "/" + info.password + "/"
                        + movie.optInt("stream_id") + "." + movie.optString("container_extension"));
                startActivity(intent);
            }
        });
        setContentView(list);

        // panelUrl returns a builder, so category_id can be appended. A missing extra sends
        // category 0.
        String url = RequestManager.panelUrl("get_vod_streams")
                .appendQueryParameter("category_id", "" + getIntent().getIntExtra("PARENT_CATEGORY", 0)).toString();
        RequestManager.getInstance().add(new JsonArrayRequest(url, new Response.Listener<JSONArray>()
        {
            @Override
            public void onResponse(JSONArray response)
            {
                // The array is replaced before the adapter is filled. On failure the list stays
                // empty and only a log line remains.
                movies = response;
                for (int i = 0; i < response.length(); i++)
                {
                    adapter.add(response.optJSONObject(i).optString("name"));
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Log.e("MoviesListActivity", "Loading movies failed: " + error);
            }
        }));
    }
}
