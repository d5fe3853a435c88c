/*
 * Carries a network response together with a Session; the response goes to the NetworkEvent
 * superclass and getSession returns the session exactly as it was stored.
 */
package com.jalvirix.delhaize.common.network.otto.user;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.api.model.user.Session;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkEvent;

public class LoginCompleteEvent extends NetworkEvent
{
    /**
     * Assigned only in the constructor and never changed afterwards.
     */
    private Session session;

    public LoginCompleteEvent(NetworkRequest.Response response, Session session)
    {
        super(response);
        this.session = session;
    }

    public Session getSession()
    {
        return session;
    }
}
