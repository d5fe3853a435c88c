package com.jalvirix.delhaize.common.navtree.otto.events;

/**
 * Event created when all stores has been updated on disk.
 */

public class CompletedStoresUpdateOnDisk {
}
