/*
 * Marks a saved card, identified by its code, as the default and reports the outcome on the main
 * thread. run checks connectivity first and, when offline, posts an error without sending
 * anything. Otherwise newCardDefault sends the request, and the result selects a NewDefaultCard or
 * an UnknownErrorEvent. Both events are posted through a main-looper Handler for bus subscribers.
 */
package com.jalvirix.delhaize.common.olp.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.olp.network.NewDefaultCardRequest;
import com.jalvirix.delhaize.common.olp.network.otto.NewDefaultCard;

public class MakeDefaultCardTask extends Thread {

    private final Context mContext;
    private final String cardCode;

    public MakeDefaultCardTask(Context context, String cardCode) {
        this.mContext = context;
        this.cardCode = cardCode;
    }

    public void performAsyncronous() {
        start();
    }

    /**
     * Runs the work on the calling thread instead of starting a new one; only the events are
     * delivered later on the main thread.
     */
    public void performSynchronous() {
        run();
    }

    @Override
    @Deprecated
    public void run() {
        if (NetworkRequest.hasNetworkConnection(mContext)) {
            newCardDefault();
        } else {
            notifyErrorOnMainThread();
        }
    }

    private void newCardDefault() {
        final NewDefaultCardRequest newDefaultCardRequest = new NewDefaultCardRequest(mContext, cardCode);

        Object result = newDefaultCardRequest.newCardDefault();
        // A null result also counts as success; any object other than a NewDefaultCard posts the
        // error.
        if (result == null || (result != null && result instanceof NewDefaultCard)) {
            notifySuccess();
        } else {
            notifyErrorOnMainThread();
        }
    }

    private void notifySuccess(){
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> BusProvider.getInstance().post(new NewDefaultCard()));
    }

    private void notifyErrorOnMainThread() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> BusProvider.getInstance().post(new UnknownErrorEvent(null, NewDefaultCard.class)));
    }
}
