/*
 * Callback contract that CommunicationPreferencesEventSubscriber forwards bus events to. It has
 * one method for general network errors, one each for no-internet and unauthorized errors, and one
 * for a completed user-details load.
 */
package com.jalvirix.delhaize.common;

import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.NoInternetErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnauthorizedErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.GetUserDetailsCompleteEvent;

public interface CommunicationPreferencesEventHandler {
    void displayError(NetworkErrorEvent event);

    void noInternetError(NoInternetErrorEvent event);

    void unauthorizedError(UnauthorizedErrorEvent event);

    void userDetailsComplete(GetUserDetailsCompleteEvent event);
}
