/*
 * Marks an error as having no internet, passing the response and failing request class unchanged
 * to NetworkErrorEvent.
 */
package com.jalvirix.delhaize.common.network.otto.networkevent;

import com.jalvirix.delhaize.common.network.NetworkRequest;

public class NoInternetErrorEvent extends NetworkErrorEvent {
    public NoInternetErrorEvent(NetworkRequest.Response response, Class<?> requestClass) {
        super(response, requestClass);
    }
}
