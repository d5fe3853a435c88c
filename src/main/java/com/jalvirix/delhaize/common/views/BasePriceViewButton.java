/*
 * Shared behaviour for price buttons that add products to the cart; subclasses build on these
 * helpers. A click updates the loyalty-popup flag for the product. Helpers check for a
 * home-delivery address, record add-to-cart tracking, and post a loyalty warning event on the bus.
 * isFromListPage is set by the caller and passed to tracking.
 */
package com.jalvirix.delhaize.common.views;

import android.content.Context;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.controllers.ManageLoyaltyCardController;
import com.jalvirix.delhaize.common.event.ShowLoyaltyWarningDialogEvent;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.network.api.model.user.User;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.tracking.QuickAddTrackingInfo;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;

public abstract class BasePriceViewButton {
    /**
     * Passed to tracking so add-to-cart events can be told apart by origin; false unless
     * setFromListPage changes it.
     */
    protected boolean isFromListPage = false;

    public interface PriceButtonClickedListener {
        void priceViewButtonClicked();

        void updatePriceView();
    }

    /**
     * Quantity and tracking info are not used here; the base behaviour is only the loyalty flag
     * update.
     */
    public void priceViewButtonClicked(Context context, Product product, int quantity, QuickAddTrackingInfo quickAddTrackingInfo) {
        updateSharedPreferences(context, product);
    }

    /**
     * True when either the client cart's delivery address or the retrieved user's default address
     * qualifies for home delivery; the cart is checked first, and each side is false if its object
     * or address is null.
     */
    protected boolean hasValidHDAddress() {
        BaseDelhaizeApplication application = BaseDelhaizeApplication.getInstance();
        CartModel cartModel = (CartModel) application.getModel(CartModel.class);
        Cart cart = cartModel.getClientCart();

        UserModel userModel = (UserModel) application.getModel(UserModel.class);
        User user = userModel.getRetrievedUser();

        return (cart != null && cart.getDeliveryAddress() != null && cart.getDeliveryAddress().isApplicableForHomeDelivery()
                ||
                (user != null && user.getDefaultAddress() != null && user.getDefaultAddress().isApplicableForHomeDelivery()));
    }

    /**
     * Always records a quantity of 1 and does not read cartModel. The application context is used
     * so the tracking call does not hold the caller's context.
     */
    protected void trackAddToCart(Context context, CartModel cartModel, final Product product) {
        final Context appContext = context.getApplicationContext();
        TrackingHelper.trackLinkAddToCart(appContext, isFromListPage, product, 1);
    }

    protected void updateSharedPreferences(Context context, Product product) {

        ManageLoyaltyCardController manageLoyaltyCardController = new ManageLoyaltyCardController();
        manageLoyaltyCardController.updateShouldShowPopupFlag(product, context);
    }

    /**
     * Posts an event rather than showing a dialog, leaving display to whichever bus subscriber
     * handles ShowLoyaltyWarningDialogEvent.
     */
    protected void showLoyaltyWarningDialogIfNeed(Context context){
        if (DelhaizeModule.showLoyaltyWarningDialog(context)){
            BusProvider.getInstance().post(new ShowLoyaltyWarningDialogEvent());
        }
    }

    public void setFromListPage(boolean fromListPage) {
        this.isFromListPage = fromListPage;
    }
}
