/*
 * Price-button behaviour for home delivery. After the base class handles a click, it stores the
 * product with one more unit as a temporary cart entry. It then refreshes the price view, commits
 * the temporary quantities to the client cart, or shows prompt dialogs, depending on login state,
 * a booked grocery slot and a stored anonymous postcode. The listener supplied at construction
 * receives the view updates.
 */
package com.jalvirix.delhaize.common.views;

import android.content.Context;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.event.AddProductEvent;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.tracking.QuickAddTrackingInfo;
import com.jalvirix.delhaize.common.utils.Utils;

public class HDPriceViewButton extends BasePriceViewButton {

    protected PriceButtonClickedListener mListener;

    public HDPriceViewButton(PriceButtonClickedListener aListener) {
        super();

        mListener = aListener;
    }

    @Override
    public void priceViewButtonClicked(Context aContext, Product aProduct, int aTotalQuantity, QuickAddTrackingInfo trackingInfo) {
        super.priceViewButtonClicked(aContext, aProduct, aTotalQuantity, trackingInfo);

        CartModel cartModel = (CartModel) BaseDelhaizeApplication.getInstance().getModel(CartModel.class);
        UserModel userModel = ((UserModel) BaseDelhaizeApplication.getInstance().getModel(UserModel.class));
        final Cart cart = cartModel.getClientCart();
        // The temporary quantity is always the current total plus one (2 in the basket becomes 3),
        // set before any branch runs, so each branch below works from that pending value.
        cartModel.updateTempProduct(aProduct, aTotalQuantity + 1, trackingInfo);

        // Slot booked while logged in, or a stored anonymous postcode while logged out: only the
        // view and listener are updated, and the temporary entry is not committed in this method.
        if ((cart.getGrocerySlot() != null && userModel.isLoggedIn()) || (!Utils.isEmpty(DelhaizePreferences.getKeyAnonymousPostcode(aContext)) && !userModel.isLoggedIn())) {
            mListener.updatePriceView();
            mListener.priceViewButtonClicked();

            showLoyaltyWarningDialogIfNeed(aContext);
        } else if (userModel.isLoggedIn() && cart.getGrocerySlot() == null) {
            if (hasValidHDAddress()) {
                mListener.updatePriceView();
                mListener.priceViewButtonClicked();
                cartModel.updateClientCartQuantitiesFromTempProduct(isFromListPage);
            }

            BusProvider.getInstance().post(new AddProductEvent(aProduct, aTotalQuantity));
        } else {    // not select dispatch
            // Only reached when logged out with no stored anonymous postcode.
            cartModel.handlePromptDialogs();
        }

    }
}
