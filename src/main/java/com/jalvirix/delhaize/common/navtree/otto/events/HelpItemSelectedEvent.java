package com.jalvirix.delhaize.common.navtree.otto.events;

import com.jalvirix.delhaize.common.navtree.AppMenu;

/**
 * Event created when a item within the Help section is selected.
 */

public class HelpItemSelectedEvent {
    /**
     * Not final. setItemSelected changes this same instance, so anything still holding the event
     * sees the new value. Null is stored as given.
     */
    private AppMenu.Help itemSelected;

    /**
     * Creates a new {@link HelpItemSelectedEvent} object.
     * @param itemSelected Initial item selected.
     */
    public HelpItemSelectedEvent(AppMenu.Help itemSelected) {
        this.itemSelected = itemSelected;
    }

    /**
     * Sets the item selected on AppMenu.Help enum.
     * @param itemSelected
     */
    public void setItemSelected(AppMenu.Help itemSelected) {
        this.itemSelected = itemSelected;
    }

    /**
     * Gets the item selected.
     * @return The current item selected on AppMenu.Help enum.
     */
    public AppMenu.Help getItemSelected() {

        return itemSelected;
    }
}
