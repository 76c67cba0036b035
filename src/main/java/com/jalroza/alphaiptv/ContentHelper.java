/*
 * Keeps a SQLite database with four tables: live categories linked to their parents by parent_id,
 * channels linked to categories by category_id, favourite channel ids, and key/value settings. Of
 * this class's methods, replaceLiveContent alone writes categories and channels, wiping and
 * refilling both in one transaction; favourites live in their own table and survive that. Every
 * read opens a cursor, copies rows into Category or Channel objects through readCategories or
 * readChannels, and closes the cursor in a finally block.
 */
package com.jalroza.alphaiptv;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local store: live categories and channels as the panel sent them last, the favourite
 * channels and the settings.
 */
public class ContentHelper extends SQLiteOpenHelper
{
    /**
     * The column order must match the indexes readChannels reads: 0 id, 1 name, 2 logo_url.
     */
    private static final String CHANNEL_COLUMNS = "channels.id, channels.name, channels.logo_url";

    public ContentHelper()
    {
        // The context comes from MyApplication, so the application's onCreate must have run before
        // this store is built.
        super(MyApplication.getAppContext(), "content.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // id is INTEGER PRIMARY KEY, which SQLite makes an alias of rowid. Every ORDER BY rowid
        // below therefore sorts by the panel's id, not by insertion order; the same holds for
        // channels.
        db.execSQL("CREATE TABLE categories (id INTEGER PRIMARY KEY, name TEXT, image TEXT, locked INTEGER, parent_id INTEGER)");
        db.execSQL("CREATE TABLE channels (id INTEGER PRIMARY KEY, name TEXT, logo_url TEXT, category_id INTEGER)");
        // Making channel_id the primary key keeps each channel a favourite at most once. There is
        // no link to channels, so a favourite row outlives a replace of the live content.
        db.execSQL("CREATE TABLE favorites (channel_id INTEGER PRIMARY KEY)");
        db.execSQL("CREATE TABLE settings (key TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    /**
     * Children of parentId. Top-level categories have parent_id 0, because replaceLiveContent
     * stores 0 when the panel omits parent_id.
     */
    public List<Category> getCategories(int parentId)
    {
        return readCategories("SELECT id, name, image, locked FROM categories WHERE parent_id = ? ORDER BY rowid", new String[]{"" + parentId});
    }

    public List<Category> loadCategories()
    {
        return readCategories("SELECT id, name, image, locked FROM categories ORDER BY rowid", null);
    }

    public List<Channel> loadChannels(int categoryId)
    {
        return readChannels("SELECT " + CHANNEL_COLUMNS + " FROM channels WHERE category_id = ? ORDER BY rowid", new String[]{"" + categoryId});
    }

    public List<Channel> loadAllChannels()
    {
        return readChannels("SELECT " + CHANNEL_COLUMNS + " FROM channels ORDER BY rowid", null);
    }

    public List<Channel> loadFavoriteChannels()
    {
        // Inner join, so a favourite whose channel is not in the current channels table is left
        // out. Ordered by channel id: favouriting 30 and then 8 reads back 8, 30.
        return readChannels("SELECT " + CHANNEL_COLUMNS + " FROM channels JOIN favorites ON favorites.channel_id = channels.id ORDER BY channels.rowid", null);
    }

    public boolean isFavorite(int id)
    {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM favorites WHERE channel_id = ?", new String[]{"" + id});
        try
        {
            return cursor.moveToFirst();
        }
        finally
        {
            cursor.close();
        }
    }

    /**
     * Returns the new row id, or -1 when the insert fails. That includes adding a channel that is
     * already a favourite, because insert reports the constraint conflict instead of throwing.
     */
    public long addFavorite(int id)
    {
        ContentValues values = new ContentValues();
        values.put("channel_id", id);
        return getWritableDatabase().insert("favorites", null, values);
    }

    public void removeFavorite(int id)
    {
        // Deleting an id that is not a favourite changes nothing.
        getWritableDatabase().delete("favorites", "channel_id = ?", new String[]{"" + id});
    }

    public String getSetting(String key)
    {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT value FROM settings WHERE key = ?", new String[]{key});
        try
        {
            // null for a key that has no row.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
        finally
        {
            cursor.close();
        }
    }

    /**
     * Replaces the live categories and channels with the panel's get_live_categories and
     * get_live_streams answers, in one transaction: on bad data the store stays as it was.
     * Favourites and settings are kept.
     */
    public void replaceLiveContent(JSONArray categories, JSONArray streams)
    {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try
        {
            // Both tables are emptied inside the transaction, so a later failure brings the old
            // rows back.
            db.delete("categories", null, null);
            db.delete("channels", null, null);
            for (int i = 0; i < categories.length(); i++)
            {
                JSONObject category = categories.getJSONObject(i);
                ContentValues values = new ContentValues();
                // getInt and getString throw JSONException for a missing id or name, which aborts
                // the whole replace.
                values.put("id", category.getInt("category_id"));
                values.put("name", category.getString("category_name"));
                values.put("image", category.optString("image"));
                values.put("locked", category.optInt("locked"));
                // A missing parent_id becomes 0, which makes the category top level.
                values.put("parent_id", category.optInt("parent_id"));
                // insertOrThrow throws SQLException, for example when two categories share an id.
                // That exception is not caught here, so it reaches the caller after the finally
                // block has rolled back.
                db.insertOrThrow("categories", null, values);
            }
            for (int i = 0; i < streams.length(); i++)
            {
                JSONObject stream = streams.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put("id", stream.getInt("stream_id"));
                values.put("name", stream.getString("name"));
                values.put("logo_url", stream.optString("stream_icon"));
                // A stream without category_id is filed under 0.
                values.put("category_id", stream.optInt("category_id"));
                db.insertOrThrow("channels", null, values);
            }
            // Reached only when every row went in; without this call, endTransaction rolls
            // everything back.
            db.setTransactionSuccessful();
        }
        catch (JSONException e)
        {
            // Bad JSON is logged and swallowed, so the caller cannot tell a rollback from success.
            Log.e("ContentHelper", "Bad live content: " + e.getMessage());
        }
        finally
        {
            db.endTransaction();
        }
    }

    /**
     * Expects the query's columns in the order id, name, image, locked. A query with no rows
     * yields an empty list, never null.
     */
    private List<Category> readCategories(String sql, String[] args)
    {
        List<Category> categories = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try
        {
            while (cursor.moveToNext())
            {
                Category category = new Category();
                category.id = cursor.getInt(0);
                category.name = cursor.getString(1);
                category.image = cursor.getString(2);
                category.locked = cursor.getInt(3);
                categories.add(category);
            }
        }
        finally
        {
            cursor.close();
        }
        return categories;
    }

    private List<Channel> readChannels(String sql, String[] args)
    {
        List<Channel> channels = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try
        {
            while (cursor.moveToNext())
            {
                Channel channel = new Channel();
                channel.id = cursor.getInt(0);
                channel.name = cursor.getString(1);
                channel.logoUrl = cursor.getString(2);
                channels.add(channel);
            }
        }
        finally
        {
            cursor.close();
        }
        return channels;
    }
}
