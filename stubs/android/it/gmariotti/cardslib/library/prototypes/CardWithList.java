/*
 * Stand-in for the card library's card with a list
 * (it.gmariotti.cardslib.library.prototypes.CardWithList), written from the app's calls: init()
 * runs the setup and keeps the header and the rows, which CardViewNative shows.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {

    private CardHeader header;
    private List<ListObject> rows;

    public CardWithList(Context context) {
        super(context);
    }

    /** Makes the header. */
    protected abstract CardHeader initCardHeader();

    /** Sets the card up. */
    protected abstract void initCard();

    /** Makes the rows. */
    protected abstract List<ListObject> initChildren();

    /** The row layout. */
    public abstract int getChildLayoutId();

    /** Binds a row to its inflated view. */
    public abstract View setupChildView(ListObject row, View view);

    public void init() {
        initCard();
        header = initCardHeader();
        rows = initChildren();
    }

    /** Says whether the card expands; the cards of this stand-in always show all their rows. */
    public void setExpandable(boolean expandable) {
    }

    public CardHeader header() {
        return header;
    }

    public List<ListObject> rows() {
        return rows;
    }

    /** A row. */
    public static class ListObject {

        OnItemClickListener listener;

        /** Tells the row's listener that the row was tapped. */
        public void tap() {
            if (listener != null) {
                listener.onItemClick(this);
            }
        }
    }

    /** A row of a card, with a tap listener. */
    public static class DefaultListObject extends ListObject {

        /**
         * The card is ignored in this stub, whereas the library's row keeps it as its parent card.
         */
        public DefaultListObject(Card card) {
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }
    }

    /** Hears a row's taps. */
    public interface OnItemClickListener {
        /**
         * This stub's listener gets only the row, unlike the library's, which is also given the
         * list view, the tapped view and the position.
         */
        void onItemClick(ListObject row);
    }
}
