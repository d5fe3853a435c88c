/*
 * Adds no state to NetworkErrorEvent; the constructor only forwards the response and the class of
 * the request that produced it to the superclass.
 */
package com.jalvirix.delhaize.common.network.otto.user;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkErrorEvent;

public class InvalidPostcodeErrorEvent extends NetworkErrorEvent
{
    public InvalidPostcodeErrorEvent(NetworkRequest.Response response, Class<?> requestClass)
    {
        super(response, requestClass);
    }
}
