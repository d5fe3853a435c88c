/*
 * A NetworkEvent subclass with no extra data; its constructor only passes the response on to the
 * superclass.
 */
package com.jalvirix.delhaize.common.network.otto.user;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkEvent;

public class RecoverPasswordCompleteEvent extends NetworkEvent
{
    public RecoverPasswordCompleteEvent(NetworkRequest.Response response)
    {
        super(response);
    }
}
