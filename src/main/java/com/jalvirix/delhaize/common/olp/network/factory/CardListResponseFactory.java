/*
 * Builds and runs HTTPS requests for saved cards and payment methods, against a host read from the
 * string resources. Each method reads the host and a path resource, sets the HTTP verb on a new
 * NetworkRequest, then runs it and returns its Response. Listing, defaulting and deleting cards
 * pass the request to executeRequest on a new LoginManager, while the payment-method lookup calls
 * execute() on the request itself. The class keeps no state, so every call builds its own request
 * and manager.
 */
package com.jalvirix.delhaize.common.olp.network.factory;

import android.content.Context;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.network.LoginManager;
import com.jalvirix.delhaize.common.network.NetworkRequest;

public class CardListResponseFactory {

    public NetworkRequest.Response getCardList(Context context) {
        String serviceUrl = context.getString(R.string.end_point_host);
        String endPoint = context.getString(R.string.end_point_saved_cards);

        NetworkRequest networkRequest = new NetworkRequest("https", serviceUrl);
        networkRequest.setGet(context, endPoint, null, null);
        LoginManager loginManager = new LoginManager();

        return loginManager.executeRequest(context, networkRequest);
    }

    public NetworkRequest.Response newDefaultCard(Context context, String number) {
        String serviceUrl = context.getString(R.string.end_point_host);
        // The card number is passed as a format argument, so the path resource must hold a
        // placeholder for it; the same holds in deleteCard.
        String endPoint = context.getString(R.string.end_point_default_card, number);

        NetworkRequest networkRequest = new NetworkRequest("https", serviceUrl);
        // The POST carries no body here; the number travels only in the path.
        networkRequest.setPost(context, endPoint, null, null);
        LoginManager loginManager = new LoginManager();

        return loginManager.executeRequest(context, networkRequest);
    }

    public NetworkRequest.Response getSupportedPaymentMethods(Context context) {
        String serviceUrl = context.getString(R.string.end_point_host);
        String endPoint = context.getString(R.string.end_point_payment_methods);

        NetworkRequest networkRequest = new NetworkRequest("https", serviceUrl);
        networkRequest.setGet(context, endPoint, null, null);

        // This request goes straight to execute() and not through LoginManager, unlike the other
        // three methods.
        return networkRequest.execute();
    }

    public NetworkRequest.Response deleteCard(Context context, String number) {
        String serviceUrl = context.getString(R.string.end_point_host);
        String endPoint = context.getString(R.string.end_point_delete_card, number);

        NetworkRequest networkRequest = new NetworkRequest("https", serviceUrl);
        networkRequest.setDelete(context, endPoint);

        LoginManager loginManager = new LoginManager();

        return loginManager.executeRequest(context, networkRequest);
    }
}
