/*
 * Price-button behaviour that also weighs the cart's dispatch type and product availability. A
 * click is first checked against the product's maximum order quantity, and if the limit would be
 * reached or passed, a ReachMaxOrderQuantityEvent is posted and nothing is added. Otherwise the
 * pending quantity grows by the proposed packaging size or by one. The code then refreshes the
 * view, commits to the client cart and posts an AddProductEvent, or prompts the user. The listener
 * from the constructor receives the view updates.
 */
package com.jalvirix.delhaize.common.views;

import android.content.Context;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.event.AddProductEvent;
import com.jalvirix.delhaize.common.event.ReachMaxOrderQuantityEvent;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.tracking.QuickAddTrackingInfo;
import com.jalvirix.delhaize.common.utils.Utils;

public class HDnPupPriceViewButton extends BasePriceViewButton {

    private PriceButtonClickedListener mListener;

    public HDnPupPriceViewButton(PriceButtonClickedListener aListener) {
        super();

        mListener = aListener;
    }

    @Override
    public void priceViewButtonClicked(Context aContext, Product aProduct, int aTotalQuantity, QuickAddTrackingInfo trackingInfo) {
        super.priceViewButtonClicked(aContext, aProduct, aTotalQuantity, trackingInfo);

        CartModel cartModel = (CartModel) BaseDelhaizeApplication.getInstance().getModel(CartModel.class);
        UserModel userModel = ((UserModel) BaseDelhaizeApplication.getInstance().getModel(UserModel.class));
        final Cart cart = cartModel.getClientCart();

        // There are two limit checks, both skipped when the maximum is null or not above zero: the
        // total already equals or exceeds the maximum, or one more proposed package would go past
        // it. With maximum 10 and packaging 4, a total of 6 gives 10, which is allowed, while 7
        // gives 11 and posts the event.
        if (aProduct.getMaxOrderQuantity() != null && aProduct.getMaxOrderQuantity() > 0 && aTotalQuantity >= aProduct.getMaxOrderQuantity()
                || aProduct.getProductProposedPackaging() != null && aProduct.getMaxOrderQuantity() != null && aProduct.getMaxOrderQuantity() > 0 && (aProduct.getProductProposedPackaging() + aTotalQuantity) > aProduct.getMaxOrderQuantity()){
            BusProvider.getInstance().post(new ReachMaxOrderQuantityEvent(aProduct.getCode(), aProduct.getMaxOrderQuantity(), true));
        } else {
            // A packaging size above one adds a whole package, so 3 in the basket with packaging 6
            // becomes 9; null, zero or one falls back to adding a single unit.
            if (aProduct.getProductProposedPackaging() != null && aProduct.getProductProposedPackaging() > 1) {
                cartModel.updateTempProduct(aProduct, aProduct.getProductProposedPackaging() + aTotalQuantity, trackingInfo);
            } else {
                cartModel.updateTempProduct(aProduct, aTotalQuantity + 1, trackingInfo);
            }

            //  select dispatch and (PUP-CnC-Home-delivery slot booked) or [Home-delivery without slot: postcode] or [PUP without slot: shownotification]
            if ((!Utils.isEmpty(cart.getDispatchType()) && cart.getGrocerySlot() != null) // step1: click
                    || (!Utils.isEmpty(DelhaizePreferences.getKeyAnonymousPostcode(aContext)) && !userModel.isLoggedIn()) // step2: anonymous
                    || (!userModel.isLoggedIn() && !DelhaizePreferences.isNotificationbarInvisible(aContext))// step3: anonymous and notification not invisible
                    || (userModel.isLoggedIn() && !aProduct.isAvailableProduct()) // step4: logged and unavailable product
            ) {
                // In any of the four cases above, the view is only refreshed and the listener
                // notified; the temporary entry is not committed here.
                mListener.updatePriceView();
                mListener.priceViewButtonClicked();
                showLoyaltyWarningDialogIfNeed(aContext);
            } else if (userModel.isLoggedIn() && cart.getGrocerySlot() == null ) {  //login and without slot
                // With no dispatch type, click and collect, or home delivery with a valid address,
                // the temporary quantities are committed. Any other dispatch type, or home
                // delivery without a valid address, skips the commit, but the AddProductEvent
                // below is still posted.
                if ( (Utils.isEmpty(cart.getDispatchType()) || "CLICK_AND_COLLECT".equals(cart.getDispatchType()) || ("HOME_DELIVERY".equals(cart.getDispatchType()) && hasValidHDAddress())) ) {

                    mListener.updatePriceView();
                    cartModel.updateClientCartQuantitiesFromTempProduct(isFromListPage);
                }

                BusProvider.getInstance().post(new AddProductEvent(aProduct, aTotalQuantity));
            } else {    // not select dispatch
                // Reached when no earlier condition holds, for example when logged out with no
                // stored postcode and the notification bar marked invisible, or when logged in
                // with a slot but no dispatch type and an available product.
                cartModel.handlePromptDialogs();
            }
        }
    }
}
