/*
 * Callback contract for the network error event types, with one handler per specific error
 * category plus a catch-all for the base NetworkErrorEvent.
 */
package com.jalvirix.delhaize.common.network;

import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.NoInternetErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.RequestTimeoutErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnauthorizedErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;

public interface NetworkErrorListener {
    void handleNoInternetError(NoInternetErrorEvent errorEvent);

    void handleTimeoutError(RequestTimeoutErrorEvent errorEvent);

    void handleUnauthorizedError(UnauthorizedErrorEvent errorEvent);

    void handleUnknownError(UnknownErrorEvent errorEvent);

    /**
     * Takes the base NetworkErrorEvent type rather than a specific subclass.
     */
    void handleGenericUnknownError(NetworkErrorEvent errorEvent);
}
