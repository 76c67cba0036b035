package com.jalroza.alphaiptv;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Holds the app-wide state the screens share: the application context, the one local store and
 * the category chosen last.
 */
public class MyApplication extends Application
{
    private static Context context;
    public static ContentHelper contentHelper;
    public static int selectedCategoryId;

    @Override
    public void onCreate()
    {
        super.onCreate();
        context = getApplicationContext();
        contentHelper = new ContentHelper();
    }

    public static Context getAppContext()
    {
        return context;
    }

    public static boolean isOnline()
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
