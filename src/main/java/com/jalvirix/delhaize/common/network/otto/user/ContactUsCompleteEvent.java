/*
 * A NetworkEvent subclass that adds no data of its own; it only hands the response to its
 * superclass.
 */
package com.jalvirix.delhaize.common.network.otto.user;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkEvent;

public class ContactUsCompleteEvent extends NetworkEvent
{
    public ContactUsCompleteEvent(NetworkRequest.Response response)
    {
        super(response);
    }
}
