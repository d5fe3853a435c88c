/*
 * Fetches the saved card list and the supported payment methods through the response factory. Each
 * method accepts the result only on HTTP 200 with a body, parsing the body from JSON into the
 * model type. Any other response is wrapped in an ErrorResponse. Both return Object, so callers
 * must check the runtime type.
 */
package com.jalvirix.delhaize.common.olp.network;

import android.content.Context;

import com.jalvirix.delhaize.common.network.ErrorResponse;
import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.RequestGroup;
import com.jalvirix.delhaize.common.network.api.model.ModelFactory;
import com.jalvirix.delhaize.common.olp.network.factory.CardListResponseFactory;
import com.jalvirix.delhaize.common.olp.network.model.Card;
import com.jalvirix.delhaize.common.olp.network.model.PaymentMethodsResponse;

import java.net.HttpURLConnection;

public class CardListRequest extends RequestGroup {
    private CardListResponseFactory factory;
    private Context context;

    public CardListRequest(Context context) {
        this.context = context;
        // The factory is built here, so the fetch methods can be used right after construction.
        initialiseFactory(context);
    }

    /**
     * The context parameter is not used; the stored field is what the fetch methods pass on.
     */
    public void initialiseFactory(Context context) {
        factory = new CardListResponseFactory();
    }

    /**
     * Perform decoding the result and build.
     */
    public Object getCardList() {
        NetworkRequest.Response response = null;
        response = factory.getCardList(context);

        // Both conditions are needed: a 200 with no body also becomes an ErrorResponse.
        if (response.getCode() == HttpURLConnection.HTTP_OK && response.getData() != null) {
            // The bytes are decoded with the platform default charset before parsing into an array
            // of cards.
            return ModelFactory.getItem(new String(response.getData()), Card[].class);
        } else {
            return new ErrorResponse(response);
        }
    }

    /**
     * Perform decoding the result and build.
     */
    public Object getSupportedPaymentMethods() {
        NetworkRequest.Response response = null;
        response = factory.getSupportedPaymentMethods(context);

        if (response.getCode() == HttpURLConnection.HTTP_OK && response.getData() != null) {
            // Parses into the wrapper response type rather than a bare array.
            return ModelFactory.getItem(new String(response.getData()), PaymentMethodsResponse.class);
        } else {
            return new ErrorResponse(response);
        }
    }

}
