package com.jalvirix.delhaize.common.network.otto.user;

/**
 * Notification that the language has been changed on the API.
 */
public class LanguageChangedEvent
{
}
