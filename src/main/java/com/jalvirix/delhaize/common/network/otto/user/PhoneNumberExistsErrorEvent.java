/*
 * A NetworkErrorEvent subclass with no fields of its own; the constructor forwards the response
 * and the request's class to the superclass unchanged.
 */
package com.jalvirix.delhaize.common.network.otto.user;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkErrorEvent;

public class PhoneNumberExistsErrorEvent extends NetworkErrorEvent
{


    public PhoneNumberExistsErrorEvent(NetworkRequest.Response response, Class<?> requestClass)
    {
        super(response, requestClass);
    }

}
