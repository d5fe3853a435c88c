/*
 * Routes the slot-booking step. If the client cart already holds a grocery slot, the activity is
 * simply finished; otherwise the activity's login journey takes over.
 */
package com.jalvirix.delhaize.common.hd.activities.navigation;

import android.app.Activity;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.activities.BaseDelhaizeActivity;
import com.jalvirix.delhaize.common.activities.navigation.Navigator;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;

public class HomeDeliveryNavigator implements Navigator {

    @Override
    public void bookSlotJourney(Activity activity, int from) {
        CartModel cartModel = ((BaseDelhaizeApplication)activity.getApplication()).getModel(CartModel.class);
        // A null cart counts as having no slot, so the login journey runs, and that path requires
        // the activity to be a BaseDelhaizeActivity.
        Cart cart = cartModel.getClientCart();

        // if there is already a slot booked, by pass this booking journey
        if(cart != null && cart.getGrocerySlot() != null){
            activity.finish();
        }
        else {
            ((BaseDelhaizeActivity) activity).handleLoginJourney();
        }
    }
}
