/*
 * Makes an address the default on a background thread and reports the outcome on the event bus.
 * run asks the application's AddressBookModel to make the uid default. It then posts
 * ChangeDefaultAddressCompleteEvent with error false on success or true on failure, through a
 * Handler on the main looper, so subscribers receive it on the UI thread. performAsyncronous
 * starts the thread, which Thread allows only once per instance; performSynchronous runs the same
 * work on the calling thread.
 */
package com.jalvirix.delhaize.common.hd.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.hd.model.AddressBookModel;
import com.jalvirix.delhaize.common.hd.network.otto.ChangeDefaultAddressCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.BusProvider;

public class ChangeDefaultAddressTask extends Thread {

    private final Context mContext;
    private final String mAddressUid;

    public ChangeDefaultAddressTask(Context context, String addressUid) {
        mContext = context;
        mAddressUid = addressUid;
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
        boolean result = changeDefaultAddress(mAddressUid);
        if (result) {
            notifyAddressesOnMainThread();
        } else {
            notifyErrorOnMainThread();
        }
    }

    private boolean changeDefaultAddress(String addressUid) {

        // The model is fetched from the application object, so the context's application must be a
        // BaseDelhaizeApplication or this cast throws.
        AddressBookModel addressBookModel =
                (AddressBookModel) ((BaseDelhaizeApplication) mContext.getApplicationContext()).getModel(AddressBookModel.class);
        return addressBookModel.makeAddressDefault(addressUid);
    }


    private void notifyAddressesOnMainThread() {
        // Because the event is queued on the main looper, it reaches subscribers only after run
        // has returned, even when run was called synchronously on the main thread.
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(new ChangeDefaultAddressCompleteEvent(false));
            }
        });
    }


    private void notifyErrorOnMainThread() {
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(new ChangeDefaultAddressCompleteEvent(true));
            }
        });
    }
}
