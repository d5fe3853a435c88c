package com.jalvirix.delhaize.common.lists.processors;

import android.content.Context;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.models.DatabaseModel;
import com.jalvirix.delhaize.common.models.ListModel;
import com.jalvirix.delhaize.common.network.api.model.user.ListEntry;
import com.jalvirix.delhaize.common.network.api.model.user.UserList;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.lists.UpdatedListEvent;
import com.jalvirix.delhaize.common.utils.Logger;

/**
 * This class takes care of putting a list of entries into a user's list in the cache or persisting it in the 
 * local database. This process should usually be performed in the background (to avoid blocking the 
 * UI Thread).
 *
 * If the processor is created with the option mForceSync, the client lists sync process is called afterwards.
 * If the processor is created with the option mNotifyChange, after the process is
 * performed, a {@link com.jalvirix.delhaize.common.network.otto.lists.UpdatedListEvent} is posted in the bus.
 */
public class SaveListOnDiskProcessor extends Thread {

    private static final String TAG = SaveListOnDiskProcessor.class.getSimpleName();
    private final UserList      mSavedUserList;
    private final String        mUserListId;
    private final Context       mContext;
    private final boolean       mForceSync;
    private final boolean       mNotifyChange;

    /**
     * Full Constructor for the save processor
     * 
     * @param context
     *            The application's context
     */
    public SaveListOnDiskProcessor(Context context, String name,
            UserList currentList, boolean forceSync, boolean notifyChange) {
        this.mContext = context;
        this.mSavedUserList = currentList;
        // mUserListId is the name the list is stored under; the saved list's own name may differ,
        // and that means a rename.
        this.mUserListId = name;
        this.mForceSync = forceSync;
        this.mNotifyChange = notifyChange;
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
        Logger.LOGD(TAG, "Saving user list " + mUserListId);
        DatabaseModel databaseModel = ((BaseDelhaizeApplication) mContext
                .getApplicationContext()).getModel(DatabaseModel.class);
        // Check if the list exists
        UserList oldUserList = databaseModel.getList(mUserListId);
        // A list not yet stored is inserted whole, so the removal and rename steps below do not
        // apply to it.
        if (oldUserList == null) {
            //insert new list in the database
            databaseModel.addMyList(mSavedUserList);
        } else {
            // Get the database ID
            long oldUserListDbId = databaseModel.getListId(mUserListId);
            // Remove the stored entries that are no longer in the saved list
            if (oldUserList.getEntries().length > 0) {
                for (ListEntry oldEntry : oldUserList.getEntries()) {
                    // Entries without a product or product code are never removed here.
                    if (oldEntry.getProduct() != null && oldEntry.getProduct().getCode() != null) {
                        if (mSavedUserList.findListEntry(oldEntry.getProduct().getCode()) == null) {
                            // If the entry is not present in the updated list, we need to delete it from the
                            // database
                            databaseModel.removeMyListEntry(oldEntry.getProduct().getCode(), oldUserListDbId);
                        }
                    }
                }
            }

            // On a rename, the old name is kept as an unsynced list marked for deletion, which the
            // client sync turns into a server removal.
            if (!mUserListId.equals(mSavedUserList.getName())) {
                UserList oldDuplicatedList = databaseModel.getList(mSavedUserList.getName());
                boolean renamed = true;
                // If the list doesn't exist
                if(oldDuplicatedList == null) {
                    databaseModel.renameList(mUserListId, mSavedUserList);
                } else {
                    // A target name held by a list marked for deletion is cleared locally first,
                    // so the rename does not collide with it.
                    if(oldDuplicatedList.isMarkedForDeletion()) {
                        // delete the deleted list and rename the current list
                        databaseModel.deleteList(oldDuplicatedList.getName());
                        databaseModel.renameList(mUserListId, mSavedUserList);

                    } else {
                        Logger.LOGD(TAG, "We are trying to rename a list with a existing that it is not marked as deleted, inconsistency!!!");
                        renamed = false;
                    }
                }

                // Store an unsynced list with the old name marked for deletion
                if (renamed) {
                    UserList tempList = new UserList(mUserListId,
                            mSavedUserList.getModifiedTime(), 0, null);
                    tempList.setSynced(false);
                    tempList.setMarkedToDelete(true);
                    databaseModel.addMyList(tempList);
                }
            } else {
                databaseModel.updateMyList(mSavedUserList);
            }
        }

        // We post an event to indicate that the list was saved
        if (mNotifyChange) {
            // The event carries the name used before any rename, along with the saved list.
            BusProvider.getInstance().post(
                    new UpdatedListEvent(mUserListId, mSavedUserList));
        }

        // Should the server force sync after we've saved on the client?
        if (mForceSync) {
            // Syncing runs only after the save completes, so pending renames, deletions and
            // updates are already stored when the client sync reads them.
            ListModel listModel = ((BaseDelhaizeApplication) mContext
                    .getApplicationContext()).getModel(ListModel.class);
            listModel.syncClientLists();
        }
    }
}
