/*
 * Sends the delivery-slot requests: a GET that lists slots for a postcode and a POST that books a
 * slot on a cart. Both methods read host and path from string resources, format their arguments
 * into the path, and return whatever a new LoginManager's executeRequest returns.
 */
package com.jalvirix.delhaize.common.hd.network.factory;

import android.content.Context;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.hd.network.model.HDUpdateCart;
import com.jalvirix.delhaize.common.network.LoginManager;
import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.api.model.JsonFactory;

public class DeliverySlotsResponseFactory {

    public DeliverySlotsResponseFactory() {

    }

    public NetworkRequest.Response getSlots(Context context, String postcode) {

        String host = context.getString(R.string.end_point_host);
        String deliverySlotsService = context.getString(R.string.end_point_get_delivery_slots);

        NetworkRequest networkRequest = new NetworkRequest("https", host);

        // The postcode fills the single placeholder in the slots path pattern.
        deliverySlotsService = String.format(deliverySlotsService, postcode);

        networkRequest.setGet(context, deliverySlotsService, null);

        LoginManager lm = new LoginManager();
        return lm.executeRequest(context, networkRequest);
    }

    public NetworkRequest.Response bookAddressSlot(Context context, String cartId, String deliveryDate, HDUpdateCart hdUpdateCart, String modifiedAfter, String selectedETag) {
        String host = context.getResources().getString(R.string.end_point_host);
        String deliverySlotsService = context.getString(R.string.end_point_set_delivery_slot);

        NetworkRequest networkRequest = new NetworkRequest("https", host);

        // cartId, deliveryDate and modifiedAfter fill the path's placeholders positionally, so
        // their order here must match the order in the resource string.
        deliverySlotsService = String.format(deliverySlotsService, cartId, deliveryDate, modifiedAfter);

        String postBody;
        // The body is the HDUpdateCart as JSON, holding the cart's entries and, if one was given,
        // the address uid.
        postBody = JsonFactory.toJson(hdUpdateCart);

        networkRequest.setPost(context, deliverySlotsService, null, postBody);

        LoginManager lm = new LoginManager();
        return lm.executeRequest(context, networkRequest);
    }
}
