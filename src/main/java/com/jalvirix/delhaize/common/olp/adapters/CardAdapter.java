/*
 * Binds an array of saved payment cards into a RecyclerView, one CardView per card. For each card,
 * onBindViewHolder picks one of three looks: expired (red title, grey flat card, dimmed text),
 * default (black title, white raised card) or normal (make-default button, grey flat card). Each
 * look then fills the shared text, logo and delete button. The Context captured in
 * onCreateViewHolder is read by every bind step, so binding relies on a holder having been created
 * first. Make-default and delete clicks go to the CardClickListener, and the new-card item's
 * cancel button posts a CardViewCancelEvent on the bus.
 */
package com.jalvirix.delhaize.common.olp.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.olp.event.CardViewCancelEvent;
import com.jalvirix.delhaize.common.olp.network.model.Card;
import com.jalvirix.delhaize.common.olp.network.model.PaymentMethod;
import com.jalvirix.delhaize.common.olp.views.CardTypesView;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.GenericCardViewHolder> {
    Context context;
    /**
     * View-type codes returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder; each code maps to one layout and one holder class.
     */
    private static final int NEW_CARD = -1;
    private static final int CARD = 0;

    Card[] cards;


    private final CardClickListener cardClickListener;

    private List<PaymentMethod> paymentMethods = Collections.emptyList();

    /**
     * The payment methods are read only by bindNewCard, which hands them to the CardTypesView.
     */
    public CardAdapter(@NonNull CardClickListener cardClickListener, @NonNull Card[] cards, @NonNull List<PaymentMethod> supportedPaymentMethods) {
        this.cardClickListener = cardClickListener;
        this.cards = cards;
        this.paymentMethods = supportedPaymentMethods;
    }

    /**
     * Replaces the array by reference, not by copy, and redraws every row.
     */
    public void setCards(Card[] cards) {
        this.cards = cards;
        notifyDataSetChanged();
    }


    @Override
    public GenericCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stored for the bind methods, which read colors, strings and dimensions through it.
        context = parent.getContext();

        // Stays null for any view type other than the two codes.
        GenericCardViewHolder holder = null;
        switch (viewType) {
            case NEW_CARD:
                View newCardView = LayoutInflater.from(context).inflate(R.layout.new_card_item, parent, false);
                holder = new NewCardViewHolder(newCardView);
                break;
            case CARD:
                View cardView = LayoutInflater.from(context).inflate(R.layout.card_item, parent, false);
                holder = new CardViewHolder(cardView);
                break;
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return CARD;
    }

    @Override
    public void onBindViewHolder(GenericCardViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case NEW_CARD:
                bindNewCard(holder);
                break;

            case CARD:
                // getItem returns null past the array end, so the cast and bind assume a position
                // below getItemCount.
                Card card = (Card) getItem(position);
                CardViewHolder cardViewHolder = (CardViewHolder) holder;
                bindCardViewHolder(card, cardViewHolder);
                break;
        }
    }

    private void bindNewCard(GenericCardViewHolder holder) {
        View itemView = holder.itemView;
        CardTypesView cardTypeView = (CardTypesView) itemView.findViewById(R.id.card_type_view);
        cardTypeView.setPaymentMethods(paymentMethods);
    }

    /**
     * Expiry is checked first, so an expired default card is shown as expired, not as default.
     */
    private void bindCardViewHolder(Card card, CardViewHolder cardViewHolder) {
        if (isCardExpired(card)) {
            bindCardExpired(card, cardViewHolder);
        } else if (card.isIsDefault()) {
            bindDefaultCard(card, cardViewHolder);
        } else {
            bindNormalCard(card, cardViewHolder);
        }
    }

    private void bindCardExpired(Card card, CardViewHolder cardViewHolder) {
        // Each branch sets title and button visibility, colors and elevation explicitly, because a
        // recycled holder keeps whatever the previous card set.
        cardViewHolder.title.setVisibility(View.VISIBLE);
        cardViewHolder.makeDefaultButton.setVisibility(View.GONE);

        cardViewHolder.title.setTextColor(ContextCompat.getColor(context, R.color.red));
        cardViewHolder.title.setText(R.string.card___list___expired);

        CardView cardView = (CardView) cardViewHolder.itemView;
        cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.grey_lighter));
        cardView.setCardElevation(0);
        bindCommonViewsCard(card, cardViewHolder);
        bindExpireCard(cardViewHolder, true);
    }

    private void bindDefaultCard(Card card, CardViewHolder cardViewHolder) {
        cardViewHolder.title.setVisibility(View.VISIBLE);
        cardViewHolder.title.setTextColor(ContextCompat.getColor(context, R.color.black));
        cardViewHolder.makeDefaultButton.setVisibility(View.GONE);

        cardViewHolder.title.setText(R.string.card___list___default);

        CardView cardView = (CardView) cardViewHolder.itemView;
        cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.card_white));
        cardView.setCardElevation(context.getResources().getDimensionPixelSize(R.dimen.cardview_card_elevation));
        bindCommonViewsCard(card, cardViewHolder);
        bindExpireCard(cardViewHolder, false);
    }

    private void bindNormalCard(final Card card, CardViewHolder cardViewHolder) {
        cardViewHolder.title.setVisibility(View.GONE);
        cardViewHolder.makeDefaultButton.setVisibility(View.VISIBLE);
        // The listener is reattached on every bind so that the lambda captures this row's card and
        // not one from an earlier binding.
        cardViewHolder.makeDefaultButton.setOnClickListener(v -> changeDefaultCard(card));

        CardView cardView = (CardView) cardViewHolder.itemView;
        cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.grey_lighter));
        cardView.setCardElevation(0);
        bindCommonViewsCard(card, cardViewHolder);
        bindExpireCard(cardViewHolder, false);
    }

    /**
     * Passing true drops every text view and the logo to half opacity, and false restores full
     * opacity; the logo's inverted condition gives the same result.
     */
    private void bindExpireCard(CardViewHolder cardViewHolder, boolean alpha) {
        cardViewHolder.nameOnCard.setAlpha(alpha ? 0.5f : 1.0f);
        cardViewHolder.cardBrandName.setAlpha(alpha ? 0.5f : 1.0f);
        cardViewHolder.cardNumber.setAlpha(alpha ? 0.5f : 1.0f);
        cardViewHolder.expiryDate.setAlpha(alpha ? 0.5f : 1.0f);
        cardViewHolder.cardLogo.setAlpha(!alpha ? 1.0f : 0.5f);
    }

    private void bindCommonViewsCard(Card card, CardViewHolder cardViewHolder) {
        cardViewHolder.cardBrandName.setText(card.getPaymentMethodName());
        // Puts twelve 'x' characters in front of whatever getNumber returns.
        cardViewHolder.cardNumber.setText("xxxxxxxxxxxx" + card.getNumber());
        cardViewHolder.nameOnCard.setText(card.getHolderName());
        cardViewHolder.expiryDate.setText(context.getString(R.string.card___list___expires, card.getValidToMonth(), String.valueOf(card.getValidToYear())));
        String url = "http://" + context.getString(R.string.image_end_point_host) + card.getIcon();
        Picasso.with(context).load(url).into(cardViewHolder.cardLogo);
        cardViewHolder.deleteCardButton.setOnClickListener(v -> deleteCard(card));
    }



    private void changeDefaultCard(Card card) {
      cardClickListener.onChangeDefaultCard(card);
    }

    private void deleteCard(Card card) {
        cardClickListener.onDeleteCard(card);
    }

    @Override
    public int getItemCount() {
        return (cards.length);
    }

    private Object getItem(int position) {
        // Returns null when cards is null or the position is at or past its length.
        return cards != null && position < cards.length ? cards[position] : null;
    }

    /**
     * A card is expired when the current year is past its expiry year, or when the years match and
     * the expiry month is before the current month, so it stays valid through its expiry month.
     * Calendar.MONTH is zero-based, hence the +1. Example: expiry month 3 and current month 4 in
     * the same year gives expired, while current month 3 does not. getValidToMonth must parse as
     * an integer, or Integer.valueOf throws NumberFormatException.
     */
    private boolean isCardExpired(Card card) {
        int expMonth = Integer.valueOf(card.getValidToMonth());
        int expYear = card.getValidToYear();
        int cMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int cYear = Calendar.getInstance().get(Calendar.YEAR);
        boolean cardExpired = false;
        // && binds tighter than ||, so the month test applies only when the years are equal.
        if (cYear > expYear || expMonth < cMonth && cYear == expYear) {
            cardExpired = true;
        }

        return cardExpired;
    }

    /**
     * The cancel button posts a new CardViewCancelEvent on the shared bus, and
     * CardManagementActivity finishes on it; fonts are applied to the whole item view after the
     * lookups.
     */
    public static class NewCardViewHolder extends GenericCardViewHolder{
        CardView cardView;
        LinearLayout addCardLayout;
        Button cancelBtn;
        public NewCardViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.payment_list_card_view);
            addCardLayout = (LinearLayout) itemView.findViewById(R.id.add_new_card_layout);
            cancelBtn = (Button) itemView.findViewById(R.id.cancel_card_button);
            cancelBtn.setOnClickListener( v -> BusProvider.getInstance().post(new CardViewCancelEvent()));
            BaseDelhaizeApplication.getInstance().getFontManager().setFont(itemView);
        }
    }


    /**
     * Looks each child view up once at creation so that binds avoid repeated findViewById calls.
     */
    public static class CardViewHolder extends GenericCardViewHolder{
        TextView title;
        Button makeDefaultButton;
        TextView cardBrandName;
        TextView nameOnCard;
        TextView expiryDate;
        TextView cardNumber;
        ImageButton deleteCardButton;
        ImageView cardLogo;
        public CardViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.card_title);
            makeDefaultButton = (Button) itemView.findViewById(R.id.make_default_card);
            cardBrandName = (TextView) itemView.findViewById(R.id.card_nickname);
            nameOnCard= (TextView) itemView.findViewById(R.id.card_name);
            expiryDate= (TextView) itemView.findViewById(R.id.card_expiry);
            cardNumber= (TextView) itemView.findViewById(R.id.card_number);
            deleteCardButton= (ImageButton) itemView.findViewById(R.id.delete_card);
            cardLogo= (ImageView) itemView.findViewById(R.id.card_logo);
            BaseDelhaizeApplication.getInstance().getFontManager().setFont(itemView);
        }
    }

    /**
     * Common base so that onCreateViewHolder can return either holder; onBindViewHolder casts back
     * according to the view type.
     */
    public static class GenericCardViewHolder extends RecyclerView.ViewHolder {
        public GenericCardViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Receives the card of the row whose make-default or delete control was tapped.
     */
    public interface CardClickListener {

        void onChangeDefaultCard(Card card);

        void onDeleteCard(Card card);
    }

}
