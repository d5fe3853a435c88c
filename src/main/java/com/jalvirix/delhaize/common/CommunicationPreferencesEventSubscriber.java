/*
 * Receives Otto bus events about user details and network errors and forwards each one to a
 * CommunicationPreferencesEventHandler, so the handler itself needs no bus annotations. Otto calls
 * these methods only while an instance is registered on a bus, and it picks each method by its
 * parameter type.
 */
package com.jalvirix.delhaize.common;

import com.jalvirix.delhaize.common.network.otto.networkevent.NoInternetErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.RequestTimeoutErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnauthorizedErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.DuplicateUserErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.GetUserDetailsCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.IncorrectPasswordErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.UserDoesNotExistErrorEvent;
import com.squareup.otto.Subscribe;

public class CommunicationPreferencesEventSubscriber {
    private final CommunicationPreferencesEventHandler eventHandler;

    public CommunicationPreferencesEventSubscriber(CommunicationPreferencesEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    @Subscribe
    public void userDetailsComplete(GetUserDetailsCompleteEvent userDetailsComplete) {
        this.eventHandler.userDetailsComplete(userDetailsComplete);
    }

    /**
     * Incorrect-password, duplicate-user, timeout, unknown and user-does-not-exist errors all go
     * to the same displayError call, which accepts each of them as a NetworkErrorEvent.
     */
    @Subscribe
    public void incorrectPasswordError(IncorrectPasswordErrorEvent errorEvent) {
        this.eventHandler.displayError(errorEvent);
    }

    @Subscribe
    public void duplicateUserError(DuplicateUserErrorEvent errorEvent) {
        this.eventHandler.displayError(errorEvent);
    }

    @Subscribe
    public void requestTimeoutError(RequestTimeoutErrorEvent errorEvent) {
        this.eventHandler.displayError(errorEvent);
    }

    @Subscribe
    public void unknownError(UnknownErrorEvent errorEvent) {
        this.eventHandler.displayError(errorEvent);
    }

    @Subscribe
    public void userDoesNotExistError(UserDoesNotExistErrorEvent errorEvent) {
        this.eventHandler.displayError(errorEvent);
    }

    /**
     * No-internet and unauthorized errors are routed to their own handler methods rather than to
     * displayError, so the handler can react to them differently.
     */
    @Subscribe
    public void noInternetError(NoInternetErrorEvent errorEvent) {
        this.eventHandler.noInternetError(errorEvent);
    }

    @Subscribe
    public void unauthorizedError(UnauthorizedErrorEvent errorEvent) {
        this.eventHandler.unauthorizedError(errorEvent);
    }
}
