/*
 * Sends an edited address book item to the server through the application's AddressBookModel,
 * either from a new thread or from the caller's thread. It reports the boolean outcome as an
 * UpdateAddressCompleteEvent posted on the main thread. Unlike the save task, it does not change
 * the local database.
 */
package com.jalvirix.delhaize.common.hd.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.hd.model.AddressBookModel;
import com.jalvirix.delhaize.common.hd.network.model.AddressBookItem;
import com.jalvirix.delhaize.common.hd.network.otto.UpdateAddressCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.BusProvider;

public class UpdateAddressTask extends Thread {

  private static final String TAG = SaveAddressTask.class.getSimpleName();

  private final AddressBookItem mAddressBookItem;
  private final Context mContext;

  public UpdateAddressTask(Context context, AddressBookItem addressBookItem) {
    mContext = context;
    mAddressBookItem = addressBookItem;
  }

  /**
   * Starts a new thread; a Thread can only be started once, so each update needs a new instance.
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
    // True from the model means success; false selects the error event.
    boolean result = updateAddress(mAddressBookItem);

    if (result) {
      notifyAddressesOnMainThread();
    } else {
      notifyErrorOnMainThread();
    }
  }

  private boolean updateAddress(AddressBookItem addressBookItem) {
    AddressBookModel addressBookModel = ((BaseDelhaizeApplication) mContext.getApplicationContext())
        .getModel(AddressBookModel.class);

    return addressBookModel.updateAddressBookItemFromServer(addressBookItem);
  }

  private void notifyAddressesOnMainThread() {
    Handler mainHandler = new Handler(Looper.getMainLooper());

    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        // The event's flag marks an error: false here for success, true in
        // notifyErrorOnMainThread.
        BusProvider.getInstance().post(new UpdateAddressCompleteEvent(false));
      }
    });
  }

  private void notifyErrorOnMainThread() {
    Handler mainHandler = new Handler(Looper.getMainLooper());

    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        BusProvider.getInstance().post(new UpdateAddressCompleteEvent(true));
      }
    });
  }

}
