package com.jalvirix.delhaize.common.network.otto.lists;

/**
 * otto event to bus the information on what list got renamed
 *
 */
public class ListRenamedEvent {

    private String oldListName;
    private String newListName;

    /**
     * Old name comes first, then new; both are Strings, so swapped arguments still compile.
     */
    public ListRenamedEvent(String oldListName, String newListName) {
        this.oldListName = oldListName;
        this.newListName = newListName;
    }

    public String getOldListName() {
        return oldListName;
    }

    public String getNewListName() {
        return newListName;
    }
}
