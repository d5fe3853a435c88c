/*
 * A NetworkErrorEvent subclass with no fields of its own; it forwards the response and the class
 * of the failed request to its superclass unchanged.
 */
package com.jalvirix.delhaize.common.network.otto.user;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkErrorEvent;

public class DuplicateUserErrorEvent extends NetworkErrorEvent
{
    public DuplicateUserErrorEvent(NetworkRequest.Response response, Class<?> requestClass)
    {
        super(response, requestClass);
    }
}
