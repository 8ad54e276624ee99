/*
 * Stand-in for the card library's card view (it.gmariotti.cardslib.library.view.CardViewNative),
 * written from the app's calls: shows a card's header and one row a child, each row tappable.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout {

    private b_2 card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public b_2 getCard() {
        return card;
    }

    public void setCard(b_2 card) {
        this.card = card;
        removeAllViews();
        if (!(card instanceof a_2)) {
            return;
        }
        a_2 listCard = (a_2) card;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        i header = listCard.header();
        if (header != null) {
            View view = inflater.inflate(header.layoutRes, this, false);
            header.a(view);
            addView(view);
        }
        for (final a_2.c_2 row : listCard.rows()) {
            View view = listCard.a(row, inflater.inflate(listCard.d(), this, false));
            view.setOnClickListener(v -> row.tap());
            addView(view);
        }
    }

    /** Replaces the shown card with the given one. */
    public void a(b_2 card) {
        setCard(card);
    }
}
