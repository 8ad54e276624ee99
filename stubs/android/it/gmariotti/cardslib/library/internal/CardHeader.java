/*
 * Stand-in for the card library's card header (it.gmariotti.cardslib.library.internal.CardHeader),
 * written from the app's calls: CardViewNative inflates its layout and hands the view to
 * setupInnerViewElements(View).
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader {

    public String mTitle;

    public final int layoutRes;

    /**
     * The context is ignored in this stub, unlike the library's header, which keeps it.
     */
    public CardHeader(Context context, int layoutRes) {
        this.layoutRes = layoutRes;
    }

    /** Binds the inflated header view; subclasses override it. */
    public void setupInnerViewElements(View view) {
    }
}
