package com.jalvirix.delhaize.common.network.otto.lists;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkEvent;

/**
 *
 * otto event to bus the completion of the download of list
 *
 */
public class GetListFromNetworkCompleteEvent extends NetworkEvent {

    /**
     * Carries only the response; no list data travels with the event.
     */
    public GetListFromNetworkCompleteEvent(NetworkRequest.Response response) {
        super(response);
    }
}
