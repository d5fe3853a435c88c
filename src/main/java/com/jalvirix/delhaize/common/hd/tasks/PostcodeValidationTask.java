/*
 * Checks on a background thread whether a postcode can be delivered to, and reports the answer on
 * the event bus. When a connection exists, run asks the AddressBookModel and posts
 * CheckPostcodeValidationCompleteEvent. That event's error flag is the inverse of
 * isDeliveryAvailable. Having no connection and getting a null result both lead to the same
 * UnknownErrorEvent, so listeners cannot tell the two apart.
 */
package com.jalvirix.delhaize.common.hd.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalvirix.delhaize.common.hd.model.AddressBookModel;
import com.jalvirix.delhaize.common.hd.network.model.PostcodeValidationItem;
import com.jalvirix.delhaize.common.hd.network.otto.CheckPostcodeValidationCompleteEvent;
import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;

public class PostcodeValidationTask extends Thread {

    private static final String TAG = PostcodeValidationTask.class.getSimpleName();

    private final Context context;
    private final AddressBookModel addressBookModel;

    private String postcode;

    public PostcodeValidationTask(Context context, AddressBookModel addressBookModel, String postcode) {

        this.context = context;
        this.addressBookModel = addressBookModel;
        this.postcode = postcode;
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

        // Connectivity is checked first so no request is attempted while offline.
        if (NetworkRequest.hasNetworkConnection(context)) {
            // Check if the current postcode is valid
            PostcodeValidationItem postcodeValidationItem =
                    (PostcodeValidationItem) addressBookModel.checkPostcodeValidation(postcode);
            if (postcodeValidationItem != null) {
                // A successful answer goes out as a result event even when delivery is
                // unavailable; only a missing answer becomes an unknown error.
                notifyResultOnMainThread(postcodeValidationItem.isDeliveryAvailable());
            } else {
                notifyErrorOnMainThread();
            }

        } else {
            notifyErrorOnMainThread();
        }
    }

    private void notifyResultOnMainThread(final boolean isValid) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                // The flag is inverted: a deliverable postcode posts error false, and an
                // undeliverable one posts error true.
                BusProvider.getInstance().post(new CheckPostcodeValidationCompleteEvent(!isValid));
            }
        });
    }

    private void notifyErrorOnMainThread() {
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                // No response object is attached, only the event class that identifies which
                // request failed.
                BusProvider.getInstance().post(
                        new UnknownErrorEvent(null, CheckPostcodeValidationCompleteEvent.class));
            }
        });
    }
}
