/*
 * Starts the app on the account screen of the first forum module in the settings.
 * refreshNavigation puts that module's id into a new account fragment's arguments and swaps the
 * fragment into the content view. onCreate calls it once, after the base setup.
 */
package com.wellaren.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/** The launcher: the account screen of the first forum module the settings name. */
public class MainActivity extends AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        refreshNavigation();
    }

    /** Shows a fresh account screen, which loads the session's state anew. */
    public void refreshNavigation()
    {
        Bundle arguments = new Bundle();
        arguments.putLong("ARG_MODULE_ID",
            ((ApplicationContext)getApplicationContext()).metadataManager.metadata.forumUrls.keySet().iterator().next());
        Fragment fragment = new ForumAccountFragment();
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
