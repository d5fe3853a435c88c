/*
 * Immutable event holding a server-sync state code, an optional UserList array and a first-sync
 * flag. The two shorter constructors delegate to the three-argument one. The raw state is not
 * exposed; callers test it through the three isSync checks.
 */
package com.jalvirix.delhaize.common.event;

import com.jalvirix.delhaize.common.network.api.model.user.UserList;

public class SyncServerEvent {
    /**
     * Unlike OrderSyncEvent's codes, these start at 0.
     */
    public static final int SYNC_START = 0;
    public static final int SYNC_SUCCESS = 1;
    public static final int SYNC_ERROR = 2;

    private final int mSyncState;
    private final UserList[] mUserLists;

    private final boolean mFirstSync;

    /**
     * userLists is left null, so getUserLists returns null for events built this way.
     */
    public SyncServerEvent(int syncState, boolean firstSync) {
        this(syncState, null, firstSync);
    }

    /**
     * firstSync defaults to false for events built with this constructor.
     */
    public SyncServerEvent(int syncState, UserList[] userLists) {
        this(syncState, userLists, false);
    }

    public SyncServerEvent(int syncState, UserList[] userLists, boolean firstSync) {
        mSyncState = syncState;
        mUserLists = userLists;
        mFirstSync = firstSync;
    }

    public UserList[] getUserLists() {
        return mUserLists;
    }

    public boolean isFirstSync() {
        return mFirstSync;
    }

    public boolean isSyncStart() {
        return mSyncState == SYNC_START;
    }

    public boolean isSyncSuccess() {
        return mSyncState == SYNC_SUCCESS;
    }

    public boolean isSyncError() {
        return mSyncState == SYNC_ERROR;
    }

}
