package com.jalvirix.delhaize.common.network.otto.warningsign;

/**
 * Notification that the Warning Sign needs to be hidden.
 */
public class SetWarningSignInvisibleEvent
{
}
