package com.jalvirix.delhaize.common.navtree.otto.events;

import com.jalvirix.delhaize.common.navtree.AppMenu;

/**
 * Event created when user select an item within the My Account section.
 */

public class MyAccountItemSelectedEvent {

    private AppMenu.MyAccount itemSelected;

    /**
     * Creates a new MyAccountItemSelectedEvent object.
     * @param itemSelected initial item selected.
     */
    public MyAccountItemSelectedEvent(AppMenu.MyAccount itemSelected){
        // Stored as given, including null. setItemSelected can later replace it on this same
        // instance, which every holder of the event sees.
        this.itemSelected = itemSelected;
    }

    /**
     * Gets the item selected.
     * @return
     */
    public AppMenu.MyAccount getItemSelected() {
        return itemSelected;
    }

    /**
     * Sets the item selected.
     * @param itemSelected
     */
    public void setItemSelected(AppMenu.MyAccount itemSelected) {
        this.itemSelected = itemSelected;
    }
}
