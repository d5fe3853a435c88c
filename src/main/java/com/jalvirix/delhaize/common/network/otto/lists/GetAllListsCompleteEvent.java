/*
 * Event carrying an array of user lists and an isBasic flag. Both fields are final, set once in
 * the constructor and returned by getters.
 */
package com.jalvirix.delhaize.common.network.otto.lists;

import com.jalvirix.delhaize.common.network.api.model.user.UserList;

public class GetAllListsCompleteEvent {

    private final UserList[] userlists;
    private final boolean isBasic;

    public GetAllListsCompleteEvent(UserList[] userlists, boolean isBasic) {
        this.userlists = userlists;
        this.isBasic = isBasic;
    }

    public UserList[] getUserLists() {
        return userlists;
    }

    public boolean isBasic(){
        return isBasic;
    }
}
