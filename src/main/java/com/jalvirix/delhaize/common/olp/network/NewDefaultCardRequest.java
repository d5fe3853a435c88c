/*
 * Mirrors the delete request for the default-card change. The response factory is called with the
 * stored card code. A 200 with a body yields a fresh NewDefaultCard, and anything else yields an
 * ErrorResponse. The fragment's handler for that event type reloads the saved list.
 */
package com.jalvirix.delhaize.common.olp.network;

import android.content.Context;

import com.jalvirix.delhaize.common.network.ErrorResponse;
import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.RequestGroup;
import com.jalvirix.delhaize.common.olp.network.factory.CardListResponseFactory;
import com.jalvirix.delhaize.common.olp.network.otto.NewDefaultCard;

import java.net.HttpURLConnection;

/**
 * Request that makes a saved card the default one.
 */
public class NewDefaultCardRequest extends RequestGroup {
    private CardListResponseFactory factory;
    private Context context;


    private String cardCode;

    public NewDefaultCardRequest(Context context, String cardCode) {
        this.context = context;
        this.cardCode = cardCode;

        // The factory exists from construction onward, so newCardDefault can be called right away.
        initialiseFactory();
    }

    /**
     * Public, so calling it again replaces the factory with a new one.
     */
    public void initialiseFactory() {
        factory = new CardListResponseFactory();
    }

    /**
     * Perform decoding the result and build.
     */
    public Object newCardDefault() {
        NetworkRequest.Response response = null;
        response = factory.newDefaultCard(context, cardCode);

        if (response.getCode() == HttpURLConnection.HTTP_OK && response.getData() != null) {
            // The event holds no data; only its type matters to subscribers.
            return new NewDefaultCard();
        } else {

            return new ErrorResponse(response);
        }
    }

}
