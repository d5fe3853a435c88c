/*
 * Carries a network response plus a flag for whether a logout acknowledgment should be shown; of
 * the two constructors, one sets the flag and one uses a default.
 */
package com.jalvirix.delhaize.common.network.otto.user;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkEvent;

public class LogoutCompleteEvent extends NetworkEvent
{
    private boolean showLogOutAcknowledgment;


    public LogoutCompleteEvent(NetworkRequest.Response response, boolean showLogOutAcknowledgment)
    {
        super(response);
        this.showLogOutAcknowledgment = showLogOutAcknowledgment;
    }


    /**
     * Defaults the flag to true, so callers that omit it get the acknowledgment.
     */
    public LogoutCompleteEvent(NetworkRequest.Response response)
    {
        super(response);
        this.showLogOutAcknowledgment = true;
    }


    public boolean shouldShowLogOutAcknowledgment()
    {
        return showLogOutAcknowledgment;
    }
}
