/*
 * For selection services, the book-slot journey looks only at whether the client cart holds a
 * grocery slot. With one, the caller simply finishes. Without one, it hands over to the activity's
 * login journey.
 */
package com.jalvirix.delhaize.common.activities.navigation;

import android.app.Activity;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.activities.BaseDelhaizeActivity;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;

public class SelectionServicesNavigator implements Navigator {
    @Override
    public void bookSlotJourney(Activity contextActivity, int from) {
        final CartModel cartModel = ((BaseDelhaizeApplication) contextActivity.getApplication()).getModel(CartModel.class);
        final Cart cart = cartModel.getClientCart();
        // A null cart is treated the same as a cart with no slot.
        boolean hasSlotBooked = cart != null && cart.getGrocerySlot() != null;
        if (hasSlotBooked) {
            contextActivity.finish();

        } else {
            // contextActivity must be a BaseDelhaizeActivity, or this cast throws
            // ClassCastException.
            BaseDelhaizeActivity baseActivity = (BaseDelhaizeActivity) contextActivity;
            baseActivity.handleLoginJourney();
        }
    }
}
