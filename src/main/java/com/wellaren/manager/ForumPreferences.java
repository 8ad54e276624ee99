/*
 * Keeps each module's user name and password in the private "forum" preferences file, under keys
 * built from the module id, e.g. "userName.1" and "password.1" for module 1. Only the session's
 * moduleId is read, so any session object for the same module sees the same values.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumSession;

/**
 * The user name and password stored for each forum module. A null value removes the stored one.
 */
public final class ForumPreferences
{

    private final SharedPreferences preferences;

    public ForumPreferences(Context context)
    {
        preferences = context.getSharedPreferences("forum", Context.MODE_PRIVATE);
    }

    public String getUserName(ForumSession session)
    {
        return preferences.getString("userName." + session.moduleId, null);
    }

    public String getPassword(ForumSession session)
    {
        return preferences.getString("password." + session.moduleId, null);
    }

    public void setUserName(ForumSession session, String userName)
    {
        // apply writes to disk later, but the in-memory values change at once, so a getUserName
        // right after this call sees the new name.
        preferences.edit().putString("userName." + session.moduleId, userName).apply();
    }

    public void setPassword(ForumSession session, String password)
    {
        preferences.edit().putString("password." + session.moduleId, password).apply();
    }
}
