/*
 * Deletes a saved card by its code and reports the outcome on the main thread. The work runs on a
 * new thread or on the caller's thread. run checks connectivity first and, when offline, posts an
 * error without sending a request. Otherwise deleteCard sends the request and maps its result to a
 * CardDeletedEvent or an UnknownErrorEvent. Each event is posted through a main-looper Handler, so
 * bus subscribers receive it on the main thread.
 */
package com.jalvirix.delhaize.common.olp.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.olp.network.DeleteCardRequest;
import com.jalvirix.delhaize.common.olp.network.otto.CardDeletedEvent;

public class DeleteCardTask extends Thread{

    private final Context mContext;
    private final String cardCode;

    public DeleteCardTask(Context context, String cardCode) {
        this.mContext = context;
        this.cardCode = cardCode;
    }

    /**
     * Thread.start may be called only once per instance, so each asynchronous deletion needs a new
     * task.
     */
    public void performAsyncronous() {
        start();
    }

    public void performSynchronous() {
        run();
    }

    @Override
    @Deprecated
    public void run() {
        if (NetworkRequest.hasNetworkConnection(mContext)) {
            deleteCard();
        } else {
            notifyErrorOnMainThread();
        }
    }

    private void deleteCard() {
        final DeleteCardRequest deleteCardRequest = new DeleteCardRequest(mContext, cardCode);

        Object result = deleteCardRequest.deleteCard();
        // A null result counts as success, as does a CardDeletedEvent; any other object posts the
        // error.
        if (result == null || (result != null && result instanceof CardDeletedEvent)) {
            notifySuccess();
        } else {
            notifyErrorOnMainThread();
        }
    }

    private void notifySuccess(){
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> BusProvider.getInstance().post(new CardDeletedEvent()));
    }

    private void notifyErrorOnMainThread() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> BusProvider.getInstance().post(new UnknownErrorEvent(null, CardDeletedEvent.class)));
    }

}
