/*
 * Adds no state to NetworkErrorEvent; its constructor passes the response and the class of the
 * failed request directly to the superclass.
 */
package com.jalvirix.delhaize.common.network.otto.user;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkErrorEvent;

public class MandatoryFieldsEmptyErrorEvent extends NetworkErrorEvent
{
    public MandatoryFieldsEmptyErrorEvent(NetworkRequest.Response response, Class<?> requestClass)
    {
        super(response, requestClass);
    }
}
