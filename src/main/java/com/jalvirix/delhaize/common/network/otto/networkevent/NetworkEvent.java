/*
 * Base holder for a NetworkRequest.Response; subclasses add a payload or error details, and the
 * response stays readable through getResponse.
 */
package com.jalvirix.delhaize.common.network.otto.networkevent;

import com.jalvirix.delhaize.common.network.NetworkRequest;

public class NetworkEvent {
    private NetworkRequest.Response response;

    public NetworkEvent(NetworkRequest.Response response) {
        this.response = response;
    }

    public NetworkRequest.Response getResponse() {
        return response;
    }
}
