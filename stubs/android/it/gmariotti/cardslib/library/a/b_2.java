/*
 * Stand-in for the card library's card (it.gmariotti.cardslib.library.a.b_2), written from the
 * app's calls; the library itself is not served here.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {

    /** The context the card was made with. */
    protected Context v;

    public b_2(Context context) {
        v = context;
    }
}
