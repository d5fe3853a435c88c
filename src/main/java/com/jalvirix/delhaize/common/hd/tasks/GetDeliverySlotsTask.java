/*
 * Fetches delivery slots for a postcode on a background thread through the supplied
 * AddressBookModel and reports the result on the event bus. A non-null Slots is posted as
 * GetDeliverySlotsCompleteEvent. A null result becomes an UnknownErrorEvent tagged with
 * GetSlotsCompleteEvent, so listeners handle it like a failed slot request. Both events are posted
 * through a main-looper Handler.
 */
package com.jalvirix.delhaize.common.hd.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalvirix.delhaize.common.hd.model.AddressBookModel;
import com.jalvirix.delhaize.common.hd.network.otto.GetDeliverySlotsCompleteEvent;
import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.api.model.store.Slots;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.network.otto.stores.GetSlotsCompleteEvent;

public class GetDeliverySlotsTask extends Thread {
    private final Context mContext;
    private final AddressBookModel mAddressBookModel;
    private final String mPostcode;

    public GetDeliverySlotsTask(Context context, AddressBookModel addressBookModel, String postcode) {
        mContext = context;
        mAddressBookModel = addressBookModel;
        mPostcode = postcode;
    }

    public void performAsyncronous() {
        this.start();
    }

    public void performSynchronous() {
        this.run();
    }

    @Override
    @Deprecated
    public void run() {
        // A null return is the only failure signal here; unlike PostcodeValidationTask,
        // connectivity is not checked first, so an offline call relies on the model returning
        // null.
        final Slots slots = mAddressBookModel.getDeliverySlots(mPostcode);
        if(slots != null){
            notifyAddressesOnMainThread(slots);
        } else {
            notifyErrorOnMainThread();
        }
    }

    private void notifyAddressesOnMainThread(final Slots slots) {
        // A new Handler is bound to the main looper for each notification; slots is final so the
        // Runnable can capture it.
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(new GetDeliverySlotsCompleteEvent(slots));
            }
        });
    }

    /**
     * A null result is reported as an unknown error of the slot request, which the slot screens
     * handle; the placeholder response carries no headers.
     */
    private void notifyErrorOnMainThread() {
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(
                        new UnknownErrorEvent(new NetworkRequest.Response(NetworkRequest.Response.ERROR_CLIENT_UNKNOWN_ERROR), GetSlotsCompleteEvent.class));
            }
        });
    }
}
