/*
 * Stand-in for the image library's request builder (com.facebook.imagepipeline.l.b_2), written
 * from the app's calls. The request it builds is the image's Uri; a resource id becomes res:///id.
 */
package com.facebook.imagepipeline.l;

import android.net.Uri;

public final class b_2 {

    private final Uri uri;

    private b_2(Uri uri) {
        this.uri = uri;
    }

    public static b_2 a(Uri uri) {
        return new b_2(uri);
    }

    public static b_2 a(int resourceId) {
        return new b_2(Uri.parse("res:///" + resourceId));
    }

    /** The request. */
    public Uri a() {
        return uri;
    }
}
