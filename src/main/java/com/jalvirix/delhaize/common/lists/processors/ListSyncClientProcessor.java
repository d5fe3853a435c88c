package com.jalvirix.delhaize.common.lists.processors;

import android.content.Context;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.models.DatabaseModel;
import com.jalvirix.delhaize.common.models.ListModel;
import com.jalvirix.delhaize.common.network.ListRequests;
import com.jalvirix.delhaize.common.network.api.model.user.UpdateMyList;
import com.jalvirix.delhaize.common.network.api.model.user.UserList;
import com.jalvirix.delhaize.common.utils.DateUtils;
import com.jalvirix.delhaize.common.utils.Logger;

/**
 * This class is used to sync the client changes to the server.
 */
public class ListSyncClientProcessor extends Thread {
    private static final String
                                             TAG            = ListSyncClientProcessor.class.getSimpleName();
    private final Context mContext;
    private final ListModel mListModel;
    /**
     * These flags are never reset, so reuse across runs accumulates them. Read them only after run
     * has returned.
     */
    private boolean                          mSyncChanges   = false;
    private boolean                          mSyncError     = false;

    /**
     * Constructor for the sync processor
     *
     * @param context The application's context
     * @param listModel The list model holding the local lists
     */
    public ListSyncClientProcessor(Context context, ListModel listModel) {
        this.mContext = context;
        this.mListModel = listModel;
    }

    /**
     * Will be called to perform the sync operation in another Thread
     */
    public void performAsyncronousProcess() {
        start();
    }

    /**
     * Will be called to perform the sync operation in the calling thread (in order
     * to support e.g. syncing when the app is closing)
     */
    public void performSynchronousProcess() {
        run();
    }

    @Override
    @Deprecated
    public void run() {
        DatabaseModel databaseModel = ((BaseDelhaizeApplication) mContext.getApplicationContext()).getModel(DatabaseModel.class);

        UserList[] modifiedLists = databaseModel.getOutOfSyncLists();

        int totalListsToSync = 0;
        // A null result from the database counts as zero lists to sync.
        if (modifiedLists != null) {
            totalListsToSync = modifiedLists.length;
        }

        if (totalListsToSync > 0) {
            Logger.LOGD(TAG, "Need to sync " + totalListsToSync + " out of " + mListModel.getLocalBasicLists().length + " lists.");

            ListRequests listRequests = new ListRequests(mContext);

            // A failure on one list sets mSyncError but does not stop the remaining lists from
            // syncing.
            for (int i = 0; i < totalListsToSync; i++) {
                Logger.LOGD(TAG, "Starting to sync list " + (i + 1) + " out of " + totalListsToSync 
                                + " lists that require syncing. List name: " 
                                + (modifiedLists[i].getName()));

                UserList list = modifiedLists[i];

                // Lists marked for deletion are also created by renames in
                // SaveListOnDiskProcessor, to remove the old name on the server.
                if(list.isMarkedForDeletion()) {
                    Logger.LOGD(TAG, "List number " + (i+1) + " | " + list.getName() + " is marked for deletion.");

                    ListRequests request = new ListRequests(mContext);
                    Object result = request.removeList(mContext, "remove_mylist", list.getName());

                    // Only a UserList result counts as success; any other result type is treated
                    // as an error and the local copy is kept for a later retry.
                    if(result instanceof UserList) {
                        Logger.LOGD(TAG, "List number " + (i+1) + " deleted successfully.");
                        // Local removal happens only after the server confirms, so a failed call
                        // leaves the list queued for deletion.
                        mListModel.removeLocalBasicList(list.getName());

                        // Remove the instance of the "deleted" list from the cache
                        databaseModel.deleteList(list.getName());

                        mSyncChanges = true;
                    } else {
                        mSyncError = true;
                    }
                } else {
                    Logger.LOGD(TAG, "List number " + (i+1) + " is marked for update.");

                    // Get an updated list from the database
                    UserList oldList = databaseModel.getList(list.getName());

                    UpdateMyList listToSync = new UpdateMyList(list);

                    // The list's modified time is sent converted to milliseconds.
                    Object result = listRequests.updateMyList(mContext, "sync_mylist",
                            listToSync, DateUtils
                            .toDateMillis(mContext, list.getModifiedTime() + "2000"));

                    if (result instanceof UserList) {
                        Logger.LOGD(TAG, "List number " + (i + 1) + " updated successfully.");
                        // List was properly sync'd, so we will update the locally cached lists

                        // If the list is already in the cache we mark it as synced
                        if (oldList != null) {
                            oldList.setSynced(true);
                            mListModel.updateClientList(oldList, false);
                            mSyncChanges = true;
                        }
                    } else {
                        mSyncError = true;
                    }
                }

            }
        } else {
            Logger.LOGD(TAG, "0 lists need to be sync'd");
        }
    }

    /**
     * Checks if there was a sync error or not
     *
     * @return True if the sync ended in error, false otherwise
     */
    public boolean isSyncError() {
        return mSyncError;
    }

    /**
     * Checks if the sync made any changes to our current set of lists (this is for
     * example either removing lists or marking them as synced)
     *
     * @return True if there were changes, false otherwise
     */
    public boolean isSyncChanges() {
        return mSyncChanges;
    }
}
