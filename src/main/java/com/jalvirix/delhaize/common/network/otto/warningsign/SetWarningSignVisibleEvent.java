package com.jalvirix.delhaize.common.network.otto.warningsign;

/**
 * Notification that the Warning Sign needs to be shown.
 */
public class SetWarningSignVisibleEvent
{
}
