package com.jalvirix.delhaize.common.network.otto.user;

/**
 * Notification that the service has been changed on the API.
 */
public class SetServiceCompleteEvent
{
}
