package com.wellaren.activity.forum;

import android.app.Activity;

/** Opened from the account screen; its own screen is not part of this code. */
public class ForumSearchActivity extends Activity
{
}
