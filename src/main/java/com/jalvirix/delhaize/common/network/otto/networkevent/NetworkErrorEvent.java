/*
 * Extends NetworkEvent with the class of the request that failed, so the error response arrives
 * alongside the identity of the request that produced it.
 */
package com.jalvirix.delhaize.common.network.otto.networkevent;

import com.jalvirix.delhaize.common.network.NetworkRequest;

public class NetworkErrorEvent extends NetworkEvent {
    private Class<?> requestClass;

    public NetworkErrorEvent(NetworkRequest.Response response, Class<?> requestClass) {
        super(response);
        this.requestClass = requestClass;
    }

    public Class<?> getRequestClass() {
        return requestClass;
    }
}
