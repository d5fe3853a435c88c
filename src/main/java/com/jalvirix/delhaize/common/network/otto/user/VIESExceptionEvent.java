package com.jalvirix.delhaize.common.network.otto.user;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkEvent;

/**
 * Notification that the requested Validate CompanyVAT has failed.
 */
public class VIESExceptionEvent extends NetworkEvent
{

    /**
     * Extends NetworkEvent, not NetworkErrorEvent, so it carries no request class.
     */
    public VIESExceptionEvent(NetworkRequest.Response response)
    {
        super(response);
    }
}
