/*
 * Loads the bundled settings JSON once, when constructed, into a Metadata object that other code
 * shares and may change. Both colours and every forum's id and url are required. A missing key or
 * an unreadable file becomes an IllegalStateException, which stops the app from starting.
 */
package com.wellaren.manager;

import android.content.Context;

import com.loaded.naija.news.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Reads the app's settings file, res/raw/settings.json: theme colours and the forum modules.
 */
public final class MetadataManager
{

    public final Metadata metadata = new Metadata();

    public MetadataManager(Context context)
    {
        try (InputStream in = context.getResources().openRawResource(R.raw.settings))
        {
            JSONObject settings = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            metadata.PrimaryBgColor = settings.getString("PrimaryBgColor");
            metadata.ActionBarBgColor = settings.getString("ActionBarBgColor");
            JSONArray forums = settings.getJSONArray("forums");
            // Ids are kept in file order; a repeated id keeps its first position but takes the
            // later url, as LinkedHashMap does on re-insert.
            for (int index = 0; index < forums.length(); index++)
            {
                JSONObject forum = forums.getJSONObject(index);
                metadata.forumUrls.put(forum.getLong("id"), forum.getString("url"));
            }
        }
        catch (IOException | JSONException exception)
        {
            throw new IllegalStateException("Unreadable settings file", exception);
        }
    }

    public static final class Metadata
    {
        /** "DARK" picks the dark layouts, anything else the light ones. */
        public String PrimaryBgColor;
        public String ActionBarBgColor;
        /** Forum module id to forum server URL, in the order of the settings file. */
        public final Map<Long, String> forumUrls = new LinkedHashMap<>();
    }
}
