package com.jalvirix.delhaize.common.navtree.otto.events;

/**
 * Event created when drawer data has changed.
 */

public class RefreshDrawerEvent {
}
