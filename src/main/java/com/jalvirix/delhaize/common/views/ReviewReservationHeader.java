/*
 * A header for reviewing a reservation. It inflates its layout and holds the title, store-name and
 * date text views, which are set directly by the setters. It also passes a cart to a
 * CollectionDetailsView, along with whether the current user's loyalty account is linked, as read
 * from the application's UserModel.
 */
package com.jalvirix.delhaize.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;

public class ReviewReservationHeader extends LinearLayout {
    private TextView detailTitle;
    private CollectionDetailsView collectionDetailsView;
    private TextView deliveryDate;
    private TextView storeNameText;

    public ReviewReservationHeader(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialise();
    }

    public ReviewReservationHeader(final Context context) {
        super(context);
        initialise();
    }

    private void initialise() {
        // Because the layout is attached to this view, the returned view is this header, and the
        // lookups search its new children.
        final View v = View.inflate(getContext(), R.layout.review_reservation_header, this);
        detailTitle = (TextView) v.findViewById(R.id.reservation_header_title);
        storeNameText = (TextView) v.findViewById(R.id.collection_details_store_name);
        deliveryDate = (TextView) v.findViewById(R.id.collection_details_date);
        collectionDetailsView = (CollectionDetailsView) v.findViewById(R.id.basket_order_collection_details_view);
    }

    public void loadCart(Cart mCart) {
        // The application context must be a BaseDelhaizeApplication, or this cast throws.
        final UserModel model = (UserModel) ((BaseDelhaizeApplication)getContext().getApplicationContext()).getModel(UserModel.class);

        // If there is no retrieved user, the account is treated as not linked rather than causing
        // a null dereference.
        boolean isLoyaltyAccountLinked = model.getRetrievedUser() != null && model.getRetrievedUser().isLoyaltyAccountLinked();

        collectionDetailsView.loadCart(mCart, isLoyaltyAccountLinked);
    }

    public void setDeliveryStoreName(final String storeName) {
        storeNameText.setText(storeName);
    }

    public void setDetailTitle(final String title) {
        detailTitle.setText(title);
    }

    public void setDeliveryDate(final String strDate) {
        deliveryDate.setText(strDate);
    }
}
