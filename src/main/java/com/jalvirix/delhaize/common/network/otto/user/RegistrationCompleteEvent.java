/*
 * Carries a network response with both a User and a Registration; the response goes to the
 * NetworkEvent superclass and each getter returns its object exactly as stored.
 */
package com.jalvirix.delhaize.common.network.otto.user;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.api.model.user.Registration;
import com.jalvirix.delhaize.common.network.api.model.user.User;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkEvent;

public class RegistrationCompleteEvent extends NetworkEvent
{
    /**
     * Neither this field nor registration is null-checked, so a getter returns null whenever null
     * was passed in.
     */
    private User user;
    private Registration registration;


    public RegistrationCompleteEvent(NetworkRequest.Response response, User user, Registration registration)
    {
        super(response);
        this.user = user;
        this.registration = registration;
    }


    public User getUser()
    {
        return user;
    }


    public Registration getRegistration()
    {
        return registration;
    }
}
