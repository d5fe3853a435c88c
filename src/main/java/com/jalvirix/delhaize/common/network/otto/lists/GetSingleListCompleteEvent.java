/*
 * Event carrying one user list, held in the final field userlists and returned by getUserList.
 */
package com.jalvirix.delhaize.common.network.otto.lists;

import com.jalvirix.delhaize.common.network.api.model.user.UserList;

public class GetSingleListCompleteEvent {

    private final UserList userlists;

    public GetSingleListCompleteEvent(UserList userlists) {
        this.userlists = userlists;
    }

    public UserList getUserList() {
        return userlists;
    }

}
