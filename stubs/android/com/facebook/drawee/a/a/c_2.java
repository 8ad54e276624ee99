/*
 * Stand-in for the image library's controller builder (com.facebook.drawee.a.a.c_2), written from
 * the app's calls. The controller it builds names the image that SimpleDraweeView shows.
 */
package com.facebook.drawee.a.a;

import android.net.Uri;

public final class c_2 {

    private Uri uri;

    /** Sets the request. */
    public c_2 a(Uri request) {
        uri = request;
        return this;
    }

    /** Tap to retry: the stand-in does not retry. */
    public c_2 a(boolean tapToRetry) {
        return this;
    }

    /** The controller being replaced: the stand-in makes a new one all the same. */
    public c_2 a(Controller oldController) {
        return this;
    }

    public Controller c() {
        return new Controller(uri);
    }

    public static final class Controller {

        public final Uri uri;

        Controller(Uri uri) {
            this.uri = uri;
        }
    }
}
