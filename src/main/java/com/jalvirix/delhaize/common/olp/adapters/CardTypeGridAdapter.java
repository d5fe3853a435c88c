/*
 * Shows payment-method logos in a grid sized to the screen. onCreateViewHolder computes each
 * cell's width from the device width and the column-count resource, and sets the height to half
 * that width. onBindViewHolder loads each method's icon from the image host through Picasso,
 * resized to the cell and centered inside it. Context and cell size are fields set when a holder
 * is created and read when binding.
 */
package com.jalvirix.delhaize.common.olp.adapters;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.olp.network.model.PaymentMethod;
import com.jalvirix.delhaize.common.utils.DeviceUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CardTypeGridAdapter extends RecyclerView.Adapter<CardTypeGridAdapter.CardTypeViewHolder> {
    Context context;

    private List<PaymentMethod> paymentMethods;
    private int cellWidth;
    private int cellHeight;

    /**
     * Only stores the list and makes no notify call; a null or empty list gives zero items.
     */
    public void setPaymentMethods(List<PaymentMethod> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    @Override
    public CardTypeGridAdapter.CardTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();

        Point point = new Point();
        DeviceUtils.getDeviceSize(context, point);
        // Example: 1080 pixels across with 3 columns gives cells 360 wide and, below, 180 high;
        // integer division drops any remainder.
        cellWidth = point.x / context.getResources().getInteger(R.integer.columns_card_type_list);
        cellHeight = cellWidth / 2;
        View view = View.inflate(parent.getContext(), R.layout.card_type_item, null);
        CardTypeGridAdapter.CardTypeViewHolder cardTypeViewHolder = new CardTypeGridAdapter.CardTypeViewHolder(view);
        return cardTypeViewHolder;
    }

    @Override
    public void onBindViewHolder(CardTypeViewHolder holder, int position) {
        PaymentMethod paymentMethod = (PaymentMethod) getItem(position);
        if (paymentMethod != null) {
            String url = "http://" + context.getString(R.string.image_end_point_host) + paymentMethod.getIcon();
            Picasso.with(context).load(url).resize(cellWidth, cellHeight).centerInside().into(holder.cardTypeView);
        }
    }

    @Override
    public int getItemCount() {
        return (paymentMethods != null && !paymentMethods.isEmpty() ? paymentMethods.size() : 0);
    }

    private Object getItem(int position) {
        return paymentMethods.get(position);
    }

    public static class CardTypeViewHolder extends RecyclerView.ViewHolder {
        ImageView cardTypeView;

        public CardTypeViewHolder(View itemView) {
            super(itemView);
            cardTypeView = (ImageView) itemView.findViewById(R.id.card_type_imageview);
        }
    }
}
