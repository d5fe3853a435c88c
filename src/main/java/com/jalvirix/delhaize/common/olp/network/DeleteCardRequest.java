/*
 * Asks the server to delete one saved card, identified by the code given at construction. On HTTP
 * 200 with a body it returns a new CardDeletedEvent; any other response becomes an ErrorResponse.
 * The body is only checked for presence, never read.
 */
package com.jalvirix.delhaize.common.olp.network;

import android.content.Context;

import com.jalvirix.delhaize.common.network.ErrorResponse;
import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.RequestGroup;
import com.jalvirix.delhaize.common.olp.network.factory.CardListResponseFactory;
import com.jalvirix.delhaize.common.olp.network.otto.CardDeletedEvent;

import java.net.HttpURLConnection;

public class DeleteCardRequest extends RequestGroup {
    private CardListResponseFactory factory;
    private Context context;


    /**
     * Fixed at construction; each request object handles exactly one card.
     */
    private String cardCode;

    public DeleteCardRequest(Context context, String cardCode) {
        this.context = context;
        this.cardCode = cardCode;

        initialiseFactory();
    }

    public void initialiseFactory() {
        factory = new CardListResponseFactory();
    }

    /**
     * delete card.
     */
    public Object deleteCard() {
        NetworkRequest.Response response = null;
        response = factory.deleteCard(context, cardCode);

        // Success needs a 200 and a non-null body; the body's content has no effect.
        if (response.getCode() == HttpURLConnection.HTTP_OK && response.getData() != null) {
            return new CardDeletedEvent();
        } else {

            return new ErrorResponse(response);
        }
    }

}
