/*
 * Sends one address book item to the server through the application's AddressBookModel, either on
 * a new thread or on the caller's thread. It reports the outcome on the BusProvider event bus from
 * the main looper. A non-null result array counts as success: the event carrying the returned
 * items is queued first, then the local database copy of the address book is cleared and refilled
 * with those items. A null result queues an error event instead and leaves the local database
 * untouched.
 */
package com.jalvirix.delhaize.common.hd.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.hd.model.AddressBookModel;
import com.jalvirix.delhaize.common.hd.network.model.AddressBookItem;
import com.jalvirix.delhaize.common.hd.network.otto.SaveAddressCompleteEvent;
import com.jalvirix.delhaize.common.models.DatabaseModel;
import com.jalvirix.delhaize.common.network.otto.BusProvider;

public class SaveAddressTask extends Thread {

  private static final String TAG = SaveAddressTask.class.getSimpleName();

  private final AddressBookItem mAddressBookItem;
  private final Context mContext;

  public SaveAddressTask(Context context, AddressBookItem addressBookItem) {
    mContext = context;
    mAddressBookItem = addressBookItem;
  }

  /**
   * Runs run() on a new thread through Thread.start(); a Thread instance can only be started once,
   * so each save needs a new task.
   */
  public void performAsyncronous() {
    start();
  }

  /**
   * Executes the same steps on the calling thread, so the server call and database writes block
   * the caller.
   */
  public void performSynchronous() {
    run();
  }

  @Override
  @Deprecated
  public void run() {
    AddressBookItem[] addressBookItems = saveAddress(mAddressBookItem);

    if (addressBookItems != null) {
      // The event is only queued here and delivered later on the main thread, so a subscriber may
      // receive it before the database below has been rewritten.
      notifyAddressesOnMainThread(addressBookItems);
      // The returned array replaces the whole local address book, so the clear has to come before
      // the add.
      clearLocalAddresses(mContext);
      createLocalAddresses(mContext, addressBookItems);
    } else {
      notifyErrorOnMainThread();
    }
  }

  private AddressBookItem[] saveAddress(AddressBookItem addressBookItem) {
    AddressBookModel addressBookModel = ((BaseDelhaizeApplication) mContext.getApplicationContext())
        .getModel(AddressBookModel.class);

    return addressBookModel.saveAddressBookItemFromServer(addressBookItem);
  }

  private void clearLocalAddresses(Context context) {
    DatabaseModel dbModel = ((BaseDelhaizeApplication) context.getApplicationContext())
        .getModel(DatabaseModel.class);

    dbModel.clearAddressBookItems();
  }

  private void createLocalAddresses(Context context, AddressBookItem[] addressBookItems) {
    DatabaseModel dbModel = ((BaseDelhaizeApplication) context.getApplicationContext())
        .getModel(DatabaseModel.class);

    dbModel.addAddressBookItems(addressBookItems);
  }

  private void notifyAddressesOnMainThread(final AddressBookItem[] addressBookItems) {
    // A Handler bound to the main looper makes the bus post happen on the main thread whichever
    // thread run() is on.
    Handler mainHandler = new Handler(Looper.getMainLooper());

    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        BusProvider.getInstance().post(new SaveAddressCompleteEvent(addressBookItems));
      }
    });
  }

  private void notifyErrorOnMainThread() {
    Handler mainHandler = new Handler(Looper.getMainLooper());

    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        BusProvider.getInstance().post(new SaveAddressCompleteEvent(true));
      }
    });
  }
}
