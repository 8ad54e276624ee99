/*
 * Stand-in for the card library's card header (it.gmariotti.cardslib.library.a.i), written from
 * the app's calls: CardViewNative inflates its layout and hands the view to a(View).
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {

    /** The title. */
    public String A;

    public final int layoutRes;

    public i(Context context, int layoutRes) {
        this.layoutRes = layoutRes;
    }

    /** Binds the inflated header view; subclasses override it. */
    public void a(View view) {
    }
}
