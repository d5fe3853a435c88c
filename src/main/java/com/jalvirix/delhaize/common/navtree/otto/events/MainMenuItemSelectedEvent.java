package com.jalvirix.delhaize.common.navtree.otto.events;

import com.jalvirix.delhaize.common.navtree.AppMenu;

/**
 * Event created when user select an item within the Main Menu.
 */

public class MainMenuItemSelectedEvent {


    /**
     * Item selected.
     */
    private AppMenu.MainMenu itemSelected;

    /**
     * Creates a new MainMenuItemSelectedEvent object.
     * @param itemSelected Initial item selected.
     */
    public MainMenuItemSelectedEvent(AppMenu.MainMenu itemSelected){
        // Stored as given, including null. setItemSelected can later replace it on this same
        // instance, and every holder of the event sees the change.
        this.itemSelected = itemSelected;
    }

    /**
     * Gets the item selected.
     * @return
     */
    public AppMenu.MainMenu getItemSelected() {
        return itemSelected;
    }

    /**
     * Sets the item selected.
     * @param itemSelected
     */
    public void setItemSelected(AppMenu.MainMenu itemSelected) {
        this.itemSelected = itemSelected;
    }
}
