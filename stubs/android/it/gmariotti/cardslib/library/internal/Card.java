/*
 * Stand-in for the card library's card (it.gmariotti.cardslib.library.internal.Card), written from
 * the app's calls; the library itself is not served here.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {

    /** The context the card was made with. */
    protected Context mContext;

    public Card(Context context) {
        mContext = context;
    }
}
