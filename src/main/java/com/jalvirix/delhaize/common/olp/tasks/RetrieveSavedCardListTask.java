/*
 * Fetches the saved cards and posts them on the main thread in a GetSaveCardListCompleteEvent. run
 * checks connectivity first and, when offline, posts an error without making a request. Otherwise
 * getSavedCardList maps the request result. A Card array or null goes to the success event; any
 * other object goes to an UnknownErrorEvent tagged with GetSaveCardListCompleteEvent.class. Both
 * posts go through a Handler on the main looper.
 */
package com.jalvirix.delhaize.common.olp.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.olp.model.CardModel;
import com.jalvirix.delhaize.common.olp.network.CardListRequest;
import com.jalvirix.delhaize.common.olp.network.model.Card;
import com.jalvirix.delhaize.common.olp.network.otto.GetSaveCardListCompleteEvent;

public class RetrieveSavedCardListTask extends Thread{

    private final Context mContext;
    private final CardModel cardModel;

    public RetrieveSavedCardListTask(Context context, CardModel cardModel){
        this.mContext = context;
        this.cardModel = cardModel;

    }

    public void performAsyncronous() {
        start();
    }

    /**
     * Runs on the caller's thread, which waits for getCardList to return, while the events are
     * still queued to the main looper.
     */
    public void performSynchronous() {
        run();
    }

    @Override
    @Deprecated
    public void run() {
        if (NetworkRequest.hasNetworkConnection(mContext)) {
            getSavedCardList();
        } else {
            notifyErrorOnMainThread();
        }
    }

    private void getSavedCardList() {
        final CardListRequest cardTypeRequest = new CardListRequest(mContext);

        Object result = cardTypeRequest.getCardList();

        if(result == null || (result != null && result instanceof Card[])){
            // Casting null to Card[] is legal, so a null result yields an event whose
            // getSavedCards returns null rather than an empty array.
            notifySavedCardsOnMainThread((Card[]) result);
        }else{
            notifyErrorOnMainThread();
        }
    }

    private void notifySavedCardsOnMainThread(Card[] cards) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(new GetSaveCardListCompleteEvent(cards));
            }
        });
    }

    private void notifyErrorOnMainThread() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(new UnknownErrorEvent(null, GetSaveCardListCompleteEvent.class));
            }
        });
    }

}
