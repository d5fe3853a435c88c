/*
 * Marks an error as a request timeout, passing the response and request class unchanged to
 * NetworkErrorEvent.
 */
package com.jalvirix.delhaize.common.network.otto.networkevent;

import com.jalvirix.delhaize.common.network.NetworkRequest;

public class RequestTimeoutErrorEvent extends NetworkErrorEvent {
    public RequestTimeoutErrorEvent(NetworkRequest.Response response, Class<?> requestClass) {
        super(response, requestClass);
    }
}
