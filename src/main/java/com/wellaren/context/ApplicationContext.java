/*
 * Builds the app's shared managers once at start, in this order: Fresco, then the settings, then
 * ForumManager over that same Metadata object, then the stored credentials. Because the Metadata
 * object is shared, later changes to its forumUrls reach every forum request.
 */
package com.wellaren.context;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.wellaren.manager.ForumManager;
import com.wellaren.manager.ForumPreferences;
import com.wellaren.manager.MetadataManager;

/**
 * The app's Application: makes the managers that the screens reach through it when the app starts.
 */
public class ApplicationContext extends Application
{

    public MetadataManager metadataManager;
    public ForumManager forumManager;
    public ForumPreferences forumPreferences;

    @Override
    public void onCreate()
    {
        super.onCreate();
        Fresco.initialize(this);
        metadataManager = new MetadataManager(this);
        forumManager = new ForumManager(metadataManager.metadata);
        forumPreferences = new ForumPreferences(this);
    }
}
