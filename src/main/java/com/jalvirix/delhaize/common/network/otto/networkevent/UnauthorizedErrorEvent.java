/*
 * Marks an error as unauthorized, passing the response and failing request class unchanged to
 * NetworkErrorEvent.
 */
package com.jalvirix.delhaize.common.network.otto.networkevent;

import com.jalvirix.delhaize.common.network.NetworkRequest;

public class UnauthorizedErrorEvent extends NetworkErrorEvent {
    public UnauthorizedErrorEvent(NetworkRequest.Response response, Class<?> requestClass) {
        super(response, requestClass);
    }
}
