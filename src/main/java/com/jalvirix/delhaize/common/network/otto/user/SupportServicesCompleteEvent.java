/*
 * Carries a network response plus a loadingFromServer flag; the flag is fixed in the constructor
 * and read back through isLoadingFromServer.
 */
package com.jalvirix.delhaize.common.network.otto.user;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkEvent;

public class SupportServicesCompleteEvent extends NetworkEvent
{
    private boolean loadingFromServer;


    public SupportServicesCompleteEvent(NetworkRequest.Response response, boolean loadingFromServer)
    {
        super(response);
        this.loadingFromServer = loadingFromServer;
    }


    public boolean isLoadingFromServer()
    {
        return loadingFromServer;
    }


}
