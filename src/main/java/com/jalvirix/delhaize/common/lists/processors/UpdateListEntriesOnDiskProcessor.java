/*
 * Applies a new quantity for a single product to each locally cached user list named in the map. A
 * positive quantity updates the first matching entry or appends a new one built from the locally
 * stored product. Zero removes the entry from the list and from the database. Each list that is
 * found is marked unsynced with one fresh timestamp, mirrored into ListModel's working and basic
 * copies, and written back. Once every list is written, an UpdatedListsEvent is posted and
 * ListModel syncs client lists, either on a new thread through start or on the caller's thread
 * through run.
 */
package com.jalvirix.delhaize.common.lists.processors;

import android.content.Context;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.models.DatabaseModel;
import com.jalvirix.delhaize.common.models.ListModel;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.network.api.model.user.ListEntry;
import com.jalvirix.delhaize.common.network.api.model.user.UserList;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.lists.UpdatedListsEvent;
import com.jalvirix.delhaize.common.utils.DateUtils;
import com.jalvirix.delhaize.common.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This thread will update the local user list cache in the database for entry update
 */
public class UpdateListEntriesOnDiskProcessor extends Thread {

    private static final String TAG = UpdateListEntriesOnDiskProcessor.class.getSimpleName();

    private final Context mContext;
    /**
     * Maps a user list id to the new quantity of mProductCode in that list; negative quantities
     * are skipped by updateUserListEntry.
     */
    private final Map<String, Integer> mUpdatedLists;
    private final String mProductCode;

    public UpdateListEntriesOnDiskProcessor(Context context, Map<String, Integer> updatedLists, String productCode) {
        mContext = context;
        mUpdatedLists = updatedLists;
        mProductCode = productCode;
    }

    /**
     * Runs run() on a new thread; a Thread can be started only once, so a second call on the same
     * instance throws IllegalThreadStateException.
     */
    public void performAsyncronousProcess() {
        start();
    }

    /**
     * Runs the whole update on the calling thread, so database work and the sync request block the
     * caller.
     */
    public void performSynchronousProcess() {
        run();
    }

    /**
     * Update the list entries in our database, mark the lists to be updated externally,
     * send event that local listcache has been updated.
     */
    @Override
    @Deprecated
    public void run() {
        for (Map.Entry<String, Integer> updatedList : mUpdatedLists.entrySet()) {
            Logger.LOGD(TAG, "Updating user list entries " + updatedList.getKey());
            updateUserListEntry(updatedList.getKey(), mProductCode, updatedList.getValue());
        }
        // Posted only after every list has been written, so subscribers read the updated cache;
        // the sync request follows the event.
        BusProvider.getInstance().post(new UpdatedListsEvent());
        ListModel listModel = ((BaseDelhaizeApplication) mContext.getApplicationContext()).getModel(ListModel.class);
        listModel.syncClientLists();
    }


    /**
     * Does nothing for a null list id, a null product code, a negative quantity or a list id the
     * database does not know.
     */
    private void updateUserListEntry(String userListId, String productCode, int newQuantity) {
        if (userListId != null && productCode != null && newQuantity >= 0) {
            DatabaseModel databaseModel = ((BaseDelhaizeApplication) mContext.getApplicationContext()).getModel(DatabaseModel.class);
            UserList userList = databaseModel.getList(userListId);
            if (userList != null) {

                // The database row id is read before any change and is used only by the removal
                // branch.
                long oldUserListDbId = databaseModel.getListId(userListId);

                if (newQuantity > 0) {
                    boolean productFound = false;

                    //Try to find an already existing entry with that productCode
                    for (ListEntry entry : userList.getEntries()) {
                        // Only the first entry whose product code matches is changed in place, and
                        // entries with no product are skipped; e.g. entries [A x2, B x1] with code
                        // B and quantity 3 become [A x2, B x3].
                        if (entry.getProduct() != null && productCode.equals(entry.getProduct().getCode())) {
                            entry.setQuantity(newQuantity);
                            productFound = true;
                            break;
                        }
                    }

                    //If the product is not yet in the list, create a new entry with the new quantity
                    if (!productFound) {
                        // If the product is not stored locally, no entry is added, yet the list is
                        // still marked for update and saved below.
                        Product productToAdd = databaseModel.getProduct(productCode);
                        if (productToAdd != null) {
                            // Arrays.asList returns a fixed-size view, so it is copied into an
                            // ArrayList before adding.
                            List<ListEntry> tempEntries = new ArrayList<ListEntry>(Arrays.asList(userList.getEntries()));
                            ListEntry newEntry = new ListEntry(newQuantity, productToAdd);
                            tempEntries.add(newEntry);

                            userList.setEntries(tempEntries.toArray(new ListEntry[tempEntries.size()]));
                        }
                    }
                } else {
                    //Look if  there's an entry that needs to be removed, if so, remove it from the list
                    List<ListEntry> tempEntries = new ArrayList<ListEntry>(Arrays.asList(userList.getEntries()));
                    // Removes at most the first matching entry; the database removal below runs
                    // even when nothing matched.
                    Iterator<ListEntry> it = tempEntries.iterator();
                    while (it.hasNext()) {
                        ListEntry entry = it.next();
                        if (entry.getProduct() != null && productCode.equals(entry.getProduct().getCode())) {
                            it.remove();
                            break;
                        }
                    }
                    userList.setEntries(tempEntries.toArray(new ListEntry[tempEntries.size()]));

                    //And also remove the entry entirely from the database
                    databaseModel.removeMyListEntry(productCode, oldUserListDbId);
                }

                // Marking before updateMyList makes the saved list carry synced=false and the new
                // modified time.
                markListForUpdate(userList);

                databaseModel.updateMyList(userList);
            }
        }
    }

    /**
     * Sets the same formatted timestamp on the stored list and on ListModel's copies matched by
     * list name; only the working list also gets the entries array, while the basic list gets just
     * the flag and the time.
     */
    private void markListForUpdate(UserList userList) {
        long currentTime = DateUtils.getCurrentDateMillis(mContext);
        String formattedDate = DateUtils.toListFormattedDateString(mContext, currentTime);
        userList.setSynced(false);
        userList.setModifiedTime(formattedDate);

        ListModel listModel = ((BaseDelhaizeApplication) mContext.getApplicationContext()).getModel(ListModel.class);

        UserList currentWorkingList = listModel.getWorkingListByName(userList.getName());
        if (currentWorkingList != null) {
            currentWorkingList.setSynced(false);
            currentWorkingList.setModifiedTime(formattedDate);
            currentWorkingList.setEntries(userList.getEntries());
        }
        UserList localBasicList = listModel.getLocalBasicListByName(userList.getName());
        if (localBasicList != null) {
            localBasicList.setSynced(false);
            localBasicList.setModifiedTime(formattedDate);
        }
    }


}
