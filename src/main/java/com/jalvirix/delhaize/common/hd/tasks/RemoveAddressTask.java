/*
 * Deletes an address on the server from a background thread and reports the outcome on the event
 * bus. run asks the application's AddressBookModel to remove the item. It posts
 * RemoveAddressCompleteEvent with error false when the model returns true and error true
 * otherwise, through a main-looper Handler. The DatabaseModel helpers write or clear stored
 * address-book items; run does not call them.
 */
package com.jalvirix.delhaize.common.hd.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.hd.model.AddressBookModel;
import com.jalvirix.delhaize.common.hd.network.model.AddressBookItem;
import com.jalvirix.delhaize.common.hd.network.otto.RemoveAddressCompleteEvent;
import com.jalvirix.delhaize.common.models.DatabaseModel;
import com.jalvirix.delhaize.common.network.otto.BusProvider;

public class RemoveAddressTask extends Thread {

    private static final String TAG = RemoveAddressTask.class.getSimpleName();

    private final Context mContext;
    private final AddressBookItem mAddressBookItem;

    public RemoveAddressTask(Context context, AddressBookItem addressBookItem) {
        mContext = context;
        mAddressBookItem = addressBookItem;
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

        // The model's boolean is the only outcome; any failure inside removeAddressFromServer that
        // returns false is reported as error true.
        boolean result = removeAddress(mAddressBookItem);
        if (result) {
            notifyAddressesOnMainThread();
        } else {
            notifyErrorOnMainThread();
        }
    }

    private boolean removeAddress(AddressBookItem addressBookItem) {

        // Requires the context's application to be a BaseDelhaizeApplication, otherwise the cast
        // throws before any request is sent.
        AddressBookModel addressBookModel =
                (AddressBookModel) ((BaseDelhaizeApplication) mContext.getApplicationContext()).getModel(AddressBookModel.class);
        boolean removedAddress = addressBookModel.removeAddressFromServer(addressBookItem);
        return removedAddress;
    }

    /**
     * Clears all address-book items held by the DatabaseModel, looked up from the application the
     * same way as the address model.
     */
    private void clearLocalAddresses(Context context) {
        DatabaseModel databaseModel =
                (DatabaseModel) ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class);

        databaseModel.clearAddressBookItems();
    }

    /**
     * Writes the given address-book items through the DatabaseModel.
     */
    private void createLocalCoupons(Context context, AddressBookItem[] addressBookItems) {
        DatabaseModel databaseModel =
                (DatabaseModel) ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class);
        databaseModel.addAddressBookItems(addressBookItems);
    }


    /**
     * The event is queued on the main looper and arrives after run returns.
     */
    private void notifyAddressesOnMainThread() {
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(new RemoveAddressCompleteEvent(false));
            }
        });
    }

    private void notifyErrorOnMainThread() {
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(new RemoveAddressCompleteEvent(true));
            }
        });
    }


}
