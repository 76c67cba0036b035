/*
 * Keeps one in-memory copy of the activation details, backed by the private "ActivationInfo"
 * preferences file. getInstance reads all seven values on its first call, and later calls return
 * that same object. Callers change its fields and then call save to write them back.
 */
package com.jalroza.alphaiptv;

import android.content.Context;
import android.content.SharedPreferences;

public class ActivationInfo
{
    public        String key  = "11112222";

    public String expire;
    public String username;
    public String password;
    public String codeId;
    public String host;
    public String apkUpdateUrl;
    private static ActivationInfo  instance;

    /**
     * Keys that are missing read as null, so on first load the key initializer is replaced as
     * well. Preferences are not read again once the instance exists.
     */
    public static ActivationInfo getInstance()
    {
        if (instance == null)
        {
            SharedPreferences sharedPref = MyApplication.getAppContext().getSharedPreferences("ActivationInfo", Context.MODE_PRIVATE);
            instance = new ActivationInfo();
            instance.key     = sharedPref.getString("key", null);
            instance.expire  = sharedPref.getString("expire", null);
            instance.username= sharedPref.getString("username", null);
            instance.password = sharedPref.getString("password", null);
            instance.codeId   = sharedPref.getString("code_id", null);
            instance.host    = sharedPref.getString("host", null);
            instance.apkUpdateUrl = sharedPref.getString("apk_update_url", null);
        }
        return instance;
    }


    /**
     * Writes all seven fields under the names getInstance reads. apply updates the in-memory
     * preferences at once and writes them to disk in the background.
     */
    public void save()
    {
        SharedPreferences sharedPref = MyApplication.getAppContext().getSharedPreferences("ActivationInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("key", key);
        editor.putString("expire", expire);
        editor.putString("username", username);
        editor.putString("password", password);
        editor.putString("code_id", codeId);
        editor.putString("host", host);
        editor.putString("apk_update_url", apkUpdateUrl);
        editor.apply();
    }
}
