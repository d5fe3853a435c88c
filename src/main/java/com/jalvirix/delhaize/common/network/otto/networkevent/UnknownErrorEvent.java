/*
 * Tags an error as unknown; it adds no fields, so only its type distinguishes it from other
 * NetworkErrorEvent subclasses.
 */
package com.jalvirix.delhaize.common.network.otto.networkevent;

import com.jalvirix.delhaize.common.network.NetworkRequest;

public class UnknownErrorEvent extends NetworkErrorEvent {
    public UnknownErrorEvent(NetworkRequest.Response response, Class<?> requestClass) {
        super(response, requestClass);
    }
}
