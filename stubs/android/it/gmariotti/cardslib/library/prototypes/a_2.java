/*
 * Stand-in for the card library's card with a list (it.gmariotti.cardslib.library.prototypes.a_2),
 * written from the app's calls: w() runs the setup and keeps the header and the rows, which
 * CardViewNative shows.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {

    private i header;
    private List<c_2> rows;

    public a_2(Context context) {
        super(context);
    }

    /** Makes the header. */
    protected abstract i a();

    /** Sets the card up. */
    protected abstract void b();

    /** Makes the rows. */
    protected abstract List<c_2> c();

    /** The row layout. */
    public abstract int d();

    /** Binds a row to its inflated view. */
    public abstract View a(c_2 row, View view);

    public void w() {
        b();
        header = a();
        rows = c();
    }

    /** Says whether the card expands; the cards of this stand-in always show all their rows. */
    public void a(boolean expandable) {
    }

    public i header() {
        return header;
    }

    public List<c_2> rows() {
        return rows;
    }

    /** A row. */
    public static class c_2 {

        d_2 listener;

        /** Tells the row's listener that the row was tapped. */
        public void tap() {
            if (listener != null) {
                listener.a(this);
            }
        }
    }

    /** A row of a card, with a tap listener. */
    public static class a_3 extends c_2 {

        public a_3(b_2 card) {
        }

        public void a(d_2 listener) {
            this.listener = listener;
        }
    }

    /** Hears a row's taps. */
    public interface d_2 {
        void a(c_2 row);
    }
}
