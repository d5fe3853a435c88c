/*
 * Loads the address book from the local database and then from the server, reporting each on the
 * event bus so stored addresses reach subscribers before the server's. run posts the database list
 * if it is non-empty. When online, it then fetches from the server, posts that list and replaces
 * the stored items with it. An UnknownErrorEvent tagged with GetAddressBookItemsCompleteEvent is
 * posted only when nothing was posted at all. That happens when the task is offline with an empty
 * database, or when the server call fails with an empty database.
 */
package com.jalvirix.delhaize.common.hd.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.hd.model.AddressBookModel;
import com.jalvirix.delhaize.common.hd.network.model.AddressBookItem;
import com.jalvirix.delhaize.common.hd.network.otto.GetAddressBookItemsCompleteEvent;
import com.jalvirix.delhaize.common.models.DatabaseModel;
import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;

public class RetrieveAddressesTask extends Thread {

    private static final String TAG = RetrieveAddressesTask.class.getSimpleName();

    private final Context mContext;
    private final AddressBookModel mAddressBookModel;

    public RetrieveAddressesTask(Context context, AddressBookModel addressBookModel) {
        mContext = context;
        mAddressBookModel = addressBookModel;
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
        //1. Check if addresses available in db
        int addressesNoInDB = getAddressesFromDB();

        //2. Get latest addresses from server only if network connection is available.
        if (NetworkRequest.hasNetworkConnection(mContext)) {
            // The stored count decides whether a server failure needs an error: with 3 stored
            // addresses a null server result posts nothing more, but with 0 it posts an error.
            getAddressesFromServer(addressesNoInDB);
        }
        //3. Otherwise, check if there are addresses in the db, if there is no address available in db, notify error.
         else if (addressesNoInDB == 0) {
            // Offline with stored addresses posts no error, since those addresses were already
            // sent to subscribers.
            notifyErrorOnMainThread();
        }
    }

    private void getAddressesFromServer(int addressesNoInDB) {
        final AddressBookItem[] addressBookItems = mAddressBookModel.getAddressesFromServer();

        // A non-null but empty server array still counts as success: it is posted and the stored
        // items are cleared and replaced with nothing.
        if (addressBookItems != null) {
            // The event is queued before the database is rewritten; the Runnable holds this same
            // array, so what subscribers get does not depend on the database write.
            notifyAddressesOnMainThread(addressBookItems);

            // Clearing before adding makes the stored list equal the server list; reversing the
            // two calls would leave the database empty.
            clearLocalAddresses(mContext);
            createLocalCoupons(mContext, addressBookItems);
        } else if (addressesNoInDB == 0) {
            notifyErrorOnMainThread();
        }
    }

    private int getAddressesFromDB() {
        final AddressBookItem[] addressBookItems = mAddressBookModel.getAddressBookItemsFromDB();
        int dbSize = 0;
        // Null and empty both yield 0 and post nothing, so an empty database never produces an
        // empty-list event; two stored items post the list and return 2.
        if (addressBookItems != null && addressBookItems.length > 0) {
            notifyAddressesOnMainThread(addressBookItems);
            dbSize = addressBookItems.length;
        }
        return dbSize;
    }

    /**
     * Clears all address-book items held by the DatabaseModel obtained from the application.
     */
    private void clearLocalAddresses(Context context) {
        DatabaseModel databaseModel =
                (DatabaseModel) ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class);

        databaseModel.clearAddressBookItems();
    }

    /**
     * Writes the server's address-book items through the DatabaseModel after the previous items
     * were cleared.
     */
    private void createLocalCoupons(Context context, AddressBookItem[] addressBookItems) {
        DatabaseModel databaseModel =
                (DatabaseModel) ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class);
        databaseModel.addAddressBookItems(addressBookItems);
    }

    /**
     * The same array is captured and posted from the main looper, so subscribers receive it after
     * this thread has moved on.
     */
    private void notifyAddressesOnMainThread(final AddressBookItem[] addressBookItems) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(new GetAddressBookItemsCompleteEvent(addressBookItems));
            }
        });
    }

    private void notifyErrorOnMainThread() {
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                // The error carries no response object, only the event class that identifies which
                // request failed.
                BusProvider.getInstance().post(
                        new UnknownErrorEvent(null, GetAddressBookItemsCompleteEvent.class));
            }
        });
    }
}
