/*
 * Pairs a network response with a User; the response goes to the NetworkEvent superclass and the
 * user is held for getUser.
 */
package com.jalvirix.delhaize.common.network.otto.user;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.api.model.user.User;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkEvent;

public class GetUserDetailsCompleteEvent extends NetworkEvent
{
    /**
     * Set once in the constructor without a null check.
     */
    private User user;

    public GetUserDetailsCompleteEvent(NetworkRequest.Response response, User user)
    {
        super(response);
        this.user = user;
    }

    public User getUser()
    {
        return user;
    }
}
