/*
 * Marks an error as a bad request, passing the response and failing request class straight to
 * NetworkErrorEvent.
 */
package com.jalvirix.delhaize.common.network.otto.networkevent;

import com.jalvirix.delhaize.common.network.NetworkRequest;

public class BadRequestErrorEvent extends NetworkErrorEvent {
    public BadRequestErrorEvent(NetworkRequest.Response response, Class<?> requestClass) {
        super(response, requestClass);
    }
}
