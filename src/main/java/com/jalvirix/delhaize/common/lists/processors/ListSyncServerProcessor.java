package com.jalvirix.delhaize.common.lists.processors;

import android.content.Context;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.event.SyncServerEvent;
import com.jalvirix.delhaize.common.models.DatabaseModel;
import com.jalvirix.delhaize.common.models.ListModel;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.user.UserList;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.utils.DateUtils;
import com.jalvirix.delhaize.common.utils.Logger;

/**
 * This class takes care of cleaning the local cache with the latest information we have on our
 * server...
 *
 * At the end of the syncing process, the bus will get a {@link com.jalvirix.delhaize.common.event.SyncServerEvent}
 * to give feedback about what's happened. Check that class in order to know exactly what happened
 * and what has been cleared after syncing.
 *
 * This process should usually be performed in the background.
 *
 */
public class ListSyncServerProcessor extends Thread {

    private static final String TAG          = ListSyncServerProcessor.class.getSimpleName();
    private final Context       mContext;
    /**
     * These flags are never reset between runs.
     */
    private boolean             mSyncError   = false;
    private boolean             mSyncChanges = false;

    /**
     * Constructor for the sync processor
     *
     * @param context
     *            The application's context
     */
    public ListSyncServerProcessor(Context context) {
        this.mContext = context;
    }

    /**
     * Will be called to perform the sync operation in another Thread
     */
    public void performAsyncronousProcess() {
        start();
    }

    /**
     * Will be called to perform the sync operation in the calling thread (in order to
     * support e.g. syncing when the app is closing)
     */
    public void performSynchronousProcess() {
        run();
    }

    @Override
    @Deprecated
    public void run() {
        Logger.LOGD(TAG, "Start synchronizing server lists...");

        // We get a reference to our list model to modify the client list contents
        ListModel listModel = ((BaseDelhaizeApplication) mContext.getApplicationContext()).getModel(ListModel.class);

        // We notify that the sync has started
        BusProvider.getInstance().post(new SyncServerEvent(SyncServerEvent.SYNC_START, listModel.isFirstSync()));

        // First we check if the user is logged in, because we need the user to be logged in
        // in order to sync properly with the server
        if (isLoggedIn()) {
            // We get a reference to the database model to have access to the current stored
            // lists
            DatabaseModel databaseModel = ((BaseDelhaizeApplication) mContext
                    .getApplicationContext()).getModel(DatabaseModel.class);

            // We get the list data we need to put into the database
            UserList[] simpleLists = listModel.getSimpleListFromServer();

            // If we couldn't get the list, then there was an error
            if (simpleLists != null) {
                Logger.LOGD(TAG, "Number of list to update in client: " + simpleLists.length);
                // The first-sync flag is cleared only once the server list has been fetched, so
                // failed attempts stay first syncs.
                if (listModel.isFirstSync()) {
                    listModel.markFirstSync(false);
                }

                // If some list is in the cache but not in the server, we delete it
                UserList[] listsClient = listModel.getAllListsFromDatabase(true);
                if (listsClient != null) {
                    for (UserList clientList : listsClient) {
                        // Names are matched exactly, so a local list whose name is absent from the
                        // server response is deleted from the database.
                        if (findUserList(clientList.getName(), simpleLists) == null) {
                            databaseModel.deleteList(clientList.getName());
                            mSyncChanges = true;
                        }
                    }
                }

                // This needs to be the same in the whole method!
                long currentTime = DateUtils.getCurrentDateMillis(mContext);
                String formattedDate = DateUtils.toListFormattedDateString(mContext, currentTime);

                // We set the simple list modification date if the server has returned no value
                for (UserList userList : simpleLists) {
                    // A null or "0" modified time counts as missing. The cached value is kept when
                    // there is one, so a stored date is not replaced by now.
                    if ((userList.getModifiedTime() == null
                            || userList.getModifiedTime().equals("0")) ) {

                        // Reuse the cached modification date if the list is already stored,
                        // otherwise use the current date
                        UserList oldList = databaseModel.getList(userList.getName());
                        if(oldList == null) {
                            userList.setModifiedTime(formattedDate);
                        } else {
                            userList.setModifiedTime(oldList.getModifiedTime());
                        }
                    }
                    userList.setSynced(true);
                    listModel.updateClientList(userList, false);
                    // Any non-empty server response marks changes, even if the contents match the
                    // cache.
                    mSyncChanges = true;
                }

                // We cache our local basic lists accordingly, but won't update client with new lists (we already did that)
                listModel.cacheLocalBasicLists(false);

                Logger.LOGD(TAG, "Sync server lists completed");

            } else {
                Logger.LOGD(TAG, "Error retrieving the full lists");
                mSyncError = true;
            }

        } else {
            Logger.LOGD(TAG, "The user is not logged");
            mSyncError = true;
        }

        // We return the stored lists in any case
        UserList[] lists = listModel.getFullListFromDatabase();
        // Subscribers always receive an array, empty instead of null.
        if(lists == null) {
            lists = new UserList[0];
        }

        // The final event type is success unless any error was flagged.
        int eventType = SyncServerEvent.SYNC_SUCCESS;

        if (mSyncError) {
            eventType = SyncServerEvent.SYNC_ERROR;
        }


        // And finally we let the bus know about this
        BusProvider.getInstance().post(new SyncServerEvent(eventType, lists));
    }


    /**
     * This method checks if the user is logged in or not
     *
     * @return true if the user is logged in, false otherwise
     */
    private boolean isLoggedIn() {
        UserModel userModel = ((BaseDelhaizeApplication) mContext
                .getApplicationContext()).getModel(UserModel.class);
        // A missing UserModel is treated as logged out.
        return userModel != null ? userModel.isLoggedIn() : false;
    }

    /**
     * Linear search by exact name; returns null when no list matches.
     */
    private UserList findUserList(String userListId, UserList[] lists) {
        for (UserList list : lists) {
            if (list.getName().equals(userListId)) {
                return list;
            }
        }

        return null;
    }

    public boolean isSyncError() {
        return mSyncError;
    }

    public boolean isSyncChanges() {
        return mSyncChanges;
    }
}
