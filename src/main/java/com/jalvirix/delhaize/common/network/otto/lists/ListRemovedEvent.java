package com.jalvirix.delhaize.common.network.otto.lists;

/**
 * otto event to bus the information on what list got removed
 *
 */
public class ListRemovedEvent {

    /**
     * Identifies the removed list by name only, not by id.
     */
    private String listName;

    public ListRemovedEvent(String listName) {
        this.listName = listName;
    }

    public String getListName() {
        return listName;
    }

}
