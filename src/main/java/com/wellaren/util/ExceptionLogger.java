package com.wellaren.util;

import android.util.Log;

public final class ExceptionLogger
{

    public static void log(Exception exception)
    {
        // String.valueOf turns a null message into "null", so Log.e always gets a message, and the
        // stack trace is logged with it.
        Log.e("ExceptionLogger", String.valueOf(exception.getMessage()), exception);
    }
}
