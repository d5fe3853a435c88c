/*
 * Starts the card-related network operations, each by building a task and running it
 * asynchronously. Results do not come back from these methods; they arrive later as bus events.
 * The two retrieval tasks receive this model, while the default and delete tasks get only the
 * card's payment code. The model also subscribes to the card-type result and stores the supported
 * payment methods in preferences.
 */
package com.jalvirix.delhaize.common.olp.model;

import android.content.Context;

import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.models.Model;
import com.jalvirix.delhaize.common.olp.network.otto.GetCardTypeCompleteEvent;
import com.jalvirix.delhaize.common.olp.tasks.DeleteCardTask;
import com.jalvirix.delhaize.common.olp.tasks.MakeDefaultCardTask;
import com.jalvirix.delhaize.common.olp.tasks.RetrieveCardTypeTask;
import com.jalvirix.delhaize.common.olp.tasks.RetrieveSavedCardListTask;
import com.squareup.otto.Subscribe;

public class CardModel extends Model {

    public CardModel(Context context) {
        super(context);
    }

    @Override
    public void setApiModelData(String endPoint, Object responseObj) {
    }


    /**
     * Calling async thread to retrieve supported card type
     */
    public void performSupportCardTypeRetrieving() {
        // A new task is built on each call, so repeated calls start separate requests.
        RetrieveCardTypeTask retrieveCardTypeTask = new RetrieveCardTypeTask(getContext(), this);
        retrieveCardTypeTask.performAsyncronous();
    }

    /**
     * Calling async thread to retrieve saved cards.
     */
    public void performSavedCardsRetrieving() {
        RetrieveSavedCardListTask retrieveSavedCardListTask = new RetrieveSavedCardListTask(getContext(), this);
        retrieveSavedCardListTask.performAsyncronous();
    }

    /**
     * Calling async thread to change default payment.
     */
    public void performNewDefaultCard(String paymentId) {
        // Only the context and payment code are passed; the model itself is not handed to this
        // task.
        MakeDefaultCardTask makeDefaulCard = new MakeDefaultCardTask(getContext(), paymentId);
        makeDefaulCard.performAsyncronous();
    }

    /**
     * Calling async thread to delete card.
     */
    public void performDeleteCard(String paymentId) {
        DeleteCardTask deleteCardTask = new DeleteCardTask(getContext(), paymentId);
        deleteCardTask.performAsyncronous();
    }

    @Subscribe
    public void paymentMethodResponse(GetCardTypeCompleteEvent event){
        // Keeps the supported methods in preferences, apart from the copy the fragment holds in
        // memory.
        DelhaizePreferences.setSupportedPaymentMethods(getContext(), event.getPaymentMethods());
    }
}
