/*
 * Fetches the payment methods the server supports and posts them on the main thread in a
 * GetCardTypeCompleteEvent. run checks connectivity first and, when offline, posts an error
 * without making a request. getCardTypeFromServer then sends the request. Unlike the delete,
 * default and saved-card tasks, only a PaymentMethodsResponse counts as success here. A null
 * result therefore posts an UnknownErrorEvent tagged with GetCardTypeCompleteEvent.class.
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
import com.jalvirix.delhaize.common.olp.network.model.PaymentMethod;
import com.jalvirix.delhaize.common.olp.network.model.PaymentMethodsResponse;
import com.jalvirix.delhaize.common.olp.network.otto.GetCardTypeCompleteEvent;

import java.util.List;

public class RetrieveCardTypeTask extends Thread{

    private final Context mContext;
    private final CardModel cardModel;

    public RetrieveCardTypeTask(Context context, CardModel cardModel){
        this.mContext = context;
        this.cardModel = cardModel;

    }

    /**
     * Thread.start may be called only once, so a task instance can run asynchronously a single
     * time; a second call throws IllegalThreadStateException.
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
            getCardTypeFromServer();
        } else {
            notifyErrorOnMainThread();
        }
    }

    private void getCardTypeFromServer() {
        final CardListRequest cardTypeRequest = new CardListRequest(mContext);

        Object result = cardTypeRequest.getSupportedPaymentMethods();

        if(result != null && result instanceof PaymentMethodsResponse){
            PaymentMethodsResponse response = (PaymentMethodsResponse)result;
            // The list is passed on exactly as getPaymentMethods returns it, with no check for
            // null or empty.
            notifyCardTypeOnMainThread(response.getPaymentMethods());
        }else{
            notifyErrorOnMainThread();
        }
    }

    private void notifyCardTypeOnMainThread(List<PaymentMethod> paymentMethods) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The lambda captures the list, so it is posted later on the main looper, after this
        // worker method has returned.
        mainHandler.post(() -> BusProvider.getInstance().post(new GetCardTypeCompleteEvent(paymentMethods)));
    }

    private void notifyErrorOnMainThread() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> BusProvider.getInstance().post(new UnknownErrorEvent(null, GetCardTypeCompleteEvent.class)));
    }
}
