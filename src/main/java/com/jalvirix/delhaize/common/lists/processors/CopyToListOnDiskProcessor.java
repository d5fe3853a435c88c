package com.jalvirix.delhaize.common.lists.processors;

import android.content.Context;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.lists.CopyToEntry;
import com.jalvirix.delhaize.common.models.DatabaseModel;
import com.jalvirix.delhaize.common.models.ListModel;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.network.api.model.user.ListEntry;
import com.jalvirix.delhaize.common.network.api.model.user.UserList;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.lists.UpdatedListEvent;
import com.jalvirix.delhaize.common.utils.DateUtils;
import com.jalvirix.delhaize.common.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * This class takes care of putting a set of copy "to" entries and storing them into a user's
 * list in the cache.
 *
 * This process should usually be performed in the background.
 *
 * After the process is performed, a {@link com.jalvirix.delhaize.common.network.otto.lists.UpdatedListEvent} is posted
 * in the bus.
 *
 */
public class CopyToListOnDiskProcessor extends Thread {

    private static final String
                                  TAG                = CopyToListOnDiskProcessor.class.getSimpleName();
    private final CopyToEntry[] mEntriesToCopy;
    private final String     mUserListId;
    private final Context    mContext;

    /**
     * Constructor for the copy processor
     *
     * @param context The application's context
     * @param userListId The name of the user list into where save the entry
     * @param entriesToCopy The array of {@link com.jalvirix.delhaize.common.lists.CopyToEntry} that represent an
     *                 entry and the quantity to be copied
     */
    public CopyToListOnDiskProcessor(Context context, String userListId, CopyToEntry[] entriesToCopy) {
        this.mContext = context;
        this.mUserListId = userListId;
        this.mEntriesToCopy = entriesToCopy;
    }

    /**
     * Will be called to perform the save list operation in another Thread
     */
    public void performAsyncronousProcess() {
        start();
    }

    /**
     * Will be called to perform the save list operation in the calling thread (in order
     * to support e.g. saving when the app is closing)
     */
    public void performSynchronousProcess() {
        run();
    }


    @Override
    @Deprecated
    public void run() {
        // mEntriesToCopy must be non-null, or this log line throws before any work is done.
        Logger.LOGD(TAG, String.format("Copying entries (num: %d) into list %s...",mEntriesToCopy.length, mUserListId));

        DatabaseModel databaseModel = ((BaseDelhaizeApplication) mContext.getApplicationContext()).getModel(DatabaseModel.class);

        // Check if the list exists
        UserList oldList = databaseModel.getList(mUserListId);
        // For a missing list nothing is written and no UpdatedListEvent is posted.
        if(oldList == null){
            Logger.LOGD(TAG, "The list doesn't exist so we can not copy the entries");
        } else {
            // Store the new entries in the database
            ArrayList<ListEntry> newEntries = new ArrayList<>(Arrays.asList(oldList.getEntries()));

            ListEntry oldEntry;
            Product product;
            int newQuantity;
            for(CopyToEntry entry : mEntriesToCopy){
                // Check if we need to update or add the list entry
                oldEntry = oldList.findListEntry(entry.getProductCode());

                if(oldEntry != null) {
                    newQuantity = oldEntry.getQuantity() + entry.getQuantity();
                    // Merged quantities are capped at 99, for example 60 + 50 gives 99. A newly
                    // added entry keeps its copied quantity uncapped.
                    if (newQuantity > BaseDelhaizeApplication.MAX_ITEMS_PRODUCT)
                        newQuantity = BaseDelhaizeApplication.MAX_ITEMS_PRODUCT;
                    oldEntry.setQuantity(newQuantity);
                } else {
                    //the item is not in the list so just add the new item
                    product = databaseModel.getProduct(entry.getProductCode());
                    // Products not found in the database are skipped without error.
                    if(product != null){
                        ListEntry listEntry = new ListEntry(entry.getQuantity(), product);
                        newEntries.add(listEntry);
                    }
                }
            }

            oldList.setEntries(newEntries.toArray(new ListEntry[newEntries.size()]));
            // We mark the list as modified so the synchronizer will process
            markListForUpdate(oldList);
            databaseModel.updateMyList(oldList);

            // We post an event to indicate that the list was saved
            BusProvider.getInstance().post(new UpdatedListEvent(mUserListId, oldList));
        }
    }

    private void markListForUpdate(UserList userList){
        // One timestamp is formatted once and written to all three copies of the list, so they
        // agree.
        long currentTime = DateUtils.getCurrentDateMillis(mContext);
        String formattedDate = DateUtils.toListFormattedDateString(mContext, currentTime);

        // An unsynced flag is what lets the client sync processor pick this list up later.
        userList.setSynced(false);
        userList.setModifiedTime(formattedDate);

        // If the list is already cached we update it as well
        ListModel listModel = ((BaseDelhaizeApplication) mContext.getApplicationContext()).getModel(ListModel.class);

        // The working copy also gets the new entries. The local basic copy below only gets the
        // flags, because its entries are not touched here.
        UserList currentWorkingList = listModel.getWorkingListByName(userList.getName());
        if(currentWorkingList != null){
            currentWorkingList.setSynced(false);
            currentWorkingList.setModifiedTime(formattedDate);
            currentWorkingList.setEntries(userList.getEntries());
        }

        UserList localBasicList = listModel.getLocalBasicListByName(userList.getName());
        if(localBasicList != null){
            localBasicList.setSynced(false);
            localBasicList.setModifiedTime(formattedDate);
        }
    }
}
