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

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

public class CardViewNative extends LinearLayout {

    private Card card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
        removeAllViews();
        // A card without a list shows nothing in this stub, whereas the library's view inflates
        // the layout of any card.
        if (!(card instanceof CardWithList)) {
            return;
        }
        CardWithList listCard = (CardWithList) card;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        CardHeader header = listCard.header();
        if (header != null) {
            View view = inflater.inflate(header.layoutRes, this, false);
            header.setupInnerViewElements(view);
            addView(view);
        }
        for (final CardWithList.ListObject row : listCard.rows()) {
            View view = listCard.setupChildView(row, inflater.inflate(listCard.getChildLayoutId(), this, false));
            view.setOnClickListener(v -> row.tap());
            addView(view);
        }
    }

    /** Replaces the shown card with the given one. */
    public void replaceCard(Card card) {
        setCard(card);
    }
}
