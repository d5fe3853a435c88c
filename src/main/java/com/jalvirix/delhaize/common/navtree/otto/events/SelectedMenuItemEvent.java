package com.jalvirix.delhaize.common.navtree.otto.events;

import com.jalvirix.delhaize.common.navtree.NData;

/**
 * Event created when an item in the menu is selected.
 */

public class SelectedMenuItemEvent {

    /**
     * Package-private, so classes in this package can read or replace it without the accessors.
     */
    NData nodeData;

    /**
     * Creates a new SelectedMenuItemEvent object.
     * @param nodeData Data associated to item selected.
     */
    public SelectedMenuItemEvent(NData nodeData){
        this.nodeData = nodeData;
    }

    public NData getNodeData() {
        return nodeData;
    }

    public void setNodeData(NData nodeData) {
        this.nodeData = nodeData;
    }
}
