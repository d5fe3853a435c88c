package com.jalvirix.delhaize.common.network.otto.lists;

/**
 * otto event to inform that an update to the lists occurred
 *
 */
public class UpdatedListsEvent {

    /**
     * Unlike UpdatedListEvent, it says nothing about which lists changed.
     */
    public UpdatedListsEvent() {
    }
}
