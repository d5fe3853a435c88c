package com.jalvirix.delhaize.common.network.otto.user;

/**
 * Notification that the requested Account Login has been banned.
 */
public class AccountBannedErrorEvent
{
}
