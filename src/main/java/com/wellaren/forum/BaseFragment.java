package com.wellaren.forum;

import android.support.v4.app.Fragment;

/** The forum screens' fragment. */
public class BaseFragment extends Fragment
{
}
