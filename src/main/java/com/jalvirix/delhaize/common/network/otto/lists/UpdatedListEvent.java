/*
 * Event naming an updated list by its id together with the list object itself. Both are final, set
 * once in the constructor and returned unchanged by getters.
 */
package com.jalvirix.delhaize.common.network.otto.lists;

import com.jalvirix.delhaize.common.network.api.model.user.UserList;

/**
 * otto event to inform that an update to a list occurred
 *
 */
public class UpdatedListEvent {

    private final String mUpdatedListId;
    private final UserList mUpdatedList;

    public UpdatedListEvent(final String updatedListId, final UserList updatedList) {
        mUpdatedListId = updatedListId;
        mUpdatedList = updatedList;
    }

    public String getUpdatedListId() {
        return mUpdatedListId;
    }

    public UserList getUpdatedList() {
        return mUpdatedList;
    }

}
