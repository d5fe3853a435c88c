/*
 * Declares Otto subscriber methods for three network error events: no internet, unknown error and
 * request timeout. An implementer receives them once it is registered on the bus.
 */
package com.jalvirix.delhaize.common.fragments;

import com.jalvirix.delhaize.common.network.otto.networkevent.NoInternetErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.RequestTimeoutErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.squareup.otto.Subscribe;

/**
 * Defines a group of Otto Listeners that each ErrorCallback should implement
 *
 */
public interface CommonNetworkErrorEventsListener {

    @Subscribe
    void noInternetError(NoInternetErrorEvent event);

    @Subscribe
    void unknownError(UnknownErrorEvent event);

    @Subscribe
    void requestTimeoutError(RequestTimeoutErrorEvent event);
}
