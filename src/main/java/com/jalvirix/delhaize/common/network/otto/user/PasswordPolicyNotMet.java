package com.jalvirix.delhaize.common.network.otto.user;

import com.jalvirix.delhaize.common.network.api.model.user.Session;

/**
 * Notification that the user needs to change password.
 */
public class PasswordPolicyNotMet
{

    private final Session session;

    /**
     * Carries only the session, not a network response; the session is not null-checked.
     */
    public PasswordPolicyNotMet(Session session)
    {
        this.session = session;
    }

    public Session getSession()
    {
        return session;
    }
}
