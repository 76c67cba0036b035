/*
 * Lazily builds one RequestQueue on first use, plus an ImageLoader that shares it, backed by a
 * small in-memory bitmap cache. panelUrl is static and reads ActivationInfo on every call, so a
 * changed host or login applies to the next URL built.
 */
package com.jalroza.alphaiptv;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley queue the app's panel requests and images go through.
 */
public class RequestManager
{
    private static RequestManager instance;
    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    private RequestManager()
    {
        requestQueue = Volley.newRequestQueue(MyApplication.getAppContext());
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache()
        {
            // LruCache's default size counts entries, so this keeps the 50 most recently used
            // bitmaps for as long as the singleton lives.
            private final LruCache<String, Bitmap> cache = new LruCache<>(50);

            @Override
            public Bitmap getBitmap(String url)
            {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap)
            {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * synchronized so that two threads arriving first cannot build two queues. Needs
     * MyApplication's context to be set.
     */
    public static synchronized RequestManager getInstance()
    {
        if (instance == null)
        {
            instance = new RequestManager();
        }
        return instance;
    }

    public ImageLoader getImageLoader()
    {
        return imageLoader;
    }

    /**
     * Returns the request Volley queued, so callers can keep a handle on it.
     */
    public <T> Request<T> add(Request<T> request)
    {
        return requestQueue.add(request);
    }

    /**
     * host/player_api.php with ActivationInfo's username and password and the given action.
     */
    public static Uri.Builder panelUrl(String action)
    {
        ActivationInfo info = ActivationInfo.getInstance();
        // Uri.Builder encodes each parameter. action comes last, and callers may append more, as
        // MoviesListActivity does with category_id.
        return Uri.parse(info.host + "/player_api.php").buildUpon()
                .appendQueryParameter("username", info.username)
                .appendQueryParameter("password", info.password)
                .appendQueryParameter("action", action);
    }
}
