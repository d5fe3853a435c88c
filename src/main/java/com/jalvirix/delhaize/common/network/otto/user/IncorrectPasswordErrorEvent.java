/*
 * A NetworkErrorEvent subclass with no fields of its own; its constructor passes the response and
 * the request's class straight to the superclass.
 */
package com.jalvirix.delhaize.common.network.otto.user;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkErrorEvent;

public class IncorrectPasswordErrorEvent extends NetworkErrorEvent
{
    public IncorrectPasswordErrorEvent(NetworkRequest.Response response, Class<?> requestClass)
    {
        super(response, requestClass);
    }
}
