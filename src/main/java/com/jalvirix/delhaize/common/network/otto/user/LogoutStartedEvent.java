package com.jalvirix.delhaize.common.network.otto.user;

/**
 * Notification that the logout of the user has started.
 */
public class LogoutStartedEvent
{
}
