/*
 * Price-button behaviour that, on a tap, lets the calling view raise its own count and notify its
 * listener, then adds one more unit of the product to the cart model and broadcasts an
 * AddProductEvent.
 */
package com.jalvirix.delhaize.common.views;

import android.content.Context;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.event.AddProductEvent;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.tracking.QuickAddTrackingInfo;

public class PupPriveViewButton extends BasePriceViewButton {

    protected PriceButtonClickedListener mListener;

    public PupPriveViewButton(PriceButtonClickedListener listener) {
        mListener = listener;
    }

    @Override
    public void priceViewButtonClicked(Context context, Product product, int productTotal,
                                       QuickAddTrackingInfo trackingInfo) {
        super.priceViewButtonClicked(context, product, productTotal, trackingInfo);

        CartModel cartModel = BaseDelhaizeApplication.getInstance().getModel(CartModel.class);
        UserModel userModel = BaseDelhaizeApplication.getInstance().getModel(UserModel.class);
        cartModel.getClientCart();
        // In ProductPriceView the listener is the view itself, which raises its count here; the
        // productTotal parameter keeps the pre-tap value.
        mListener.updatePriceView();
        mListener.priceViewButtonClicked();
        showLoyaltyWarningDialogIfNeed(context);
        trackAddToCart(context, cartModel, product);
        // The temporary product gets productTotal + 1, so 2 becomes 3, before the cart quantities
        // are updated from it.
        cartModel.updateTempProduct(product, productTotal + 1, trackingInfo);
        cartModel.updateClientCartQuantitiesFromTempProduct(isFromListPage);
        BusProvider.getInstance().post(new AddProductEvent(product, productTotal));
    }
}
