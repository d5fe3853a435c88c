/*
 * Adds nothing to NetworkEvent; the constructor just hands the response to its superclass.
 */
package com.jalvirix.delhaize.common.network.otto.user;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkEvent;

public class UpdatePasswordCompleteEvent extends NetworkEvent
{
    public UpdatePasswordCompleteEvent(NetworkRequest.Response response)
    {
        super(response);
    }
}
