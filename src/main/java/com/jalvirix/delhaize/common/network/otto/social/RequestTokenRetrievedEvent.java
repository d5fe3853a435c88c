/*
 * Wraps a twitter4j AccessToken; the field is package-private, so same-package code can read or
 * replace it directly.
 */
package com.jalvirix.delhaize.common.network.otto.social;

import twitter4j.auth.AccessToken;

public class RequestTokenRetrievedEvent {
    AccessToken accessToken;

    public RequestTokenRetrievedEvent(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
