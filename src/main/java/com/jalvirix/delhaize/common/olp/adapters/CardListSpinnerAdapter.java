/*
 * Supplies a dropdown of saved cards, each row showing a formatted card number and the brand logo
 * loaded from the image host. getView inflates a row only when no recycled view is offered, and
 * stores the row's child views in a tag holder so later calls can reuse them. bindView then fills
 * the row from cardList by position, and updateCardList swaps the list and redraws.
 */
package com.jalvirix.delhaize.common.olp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.olp.network.model.Card;
import com.jalvirix.delhaize.common.olp.network.model.PaymentMethod;
import com.jalvirix.delhaize.common.utils.PaymentCardUtils;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

public class CardListSpinnerAdapter extends BaseAdapter {

    List<Card> cardList = Collections.emptyList();
    private List<PaymentMethod> supportedPaymentMethods;

    public CardListSpinnerAdapter(List<Card> cards, List<PaymentMethod> supportedPaymentMethods) {
        // The list is held by reference and must not be null, since getCount calls size on it.
        this.cardList = cards;
        this.supportedPaymentMethods = supportedPaymentMethods;
    }

    @Override
    public int getCount() {
        return cardList.size();
    }

    @Override
    public Object getItem(int position) {
        return cardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        CardSpinnerListViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_list_spinner_row, parent, false);
            viewHolder = new CardSpinnerListViewHolder();
            viewHolder.cardNumber = (TextView) view.findViewById(R.id.card_number_label);
            viewHolder.cardLogo = (ImageView) view.findViewById(R.id.card_logo);
            view.setTag(viewHolder);
        } else {
            // A recycled row already carries its holder as the tag from its first inflation.
            viewHolder = (CardSpinnerListViewHolder) convertView.getTag();
        }
        bindView(position, viewHolder);
        return view;
    }

    public void updateCardList(List<Card> cards) {
        this.cardList = cards;
        notifyDataSetChanged();
    }

    private void bindView(int position, CardSpinnerListViewHolder viewHolder) {
        // The context comes from the holder's own view, so binding needs no stored adapter
        // context.
        Context context = viewHolder.cardLogo.getContext();
        Card card = cardList.get(position);
        // This mask is passed along with the number to
        // PaymentCardUtils.formatCardNumberLastDigits, which builds the shown label.
        String maskOfCard = "0000 0000 0000 0000";
        viewHolder.cardNumber.setText(PaymentCardUtils.formatCardNumberLastDigits(card.getNumber(), maskOfCard));

        String url = "http://" + context.getString(R.string.image_end_point_host) + card.getIcon();
        Picasso.with(context).load(url).into(viewHolder.cardLogo);
    }

    private static class CardSpinnerListViewHolder {
        TextView cardNumber;
        ImageView cardLogo;
    }

}
