package com.jalvirix.delhaize.common.navtree.otto.events;

import com.jalvirix.delhaize.common.navtree.AppMenu;

/**
 * Event created when user select an item within the Lists section.
 */

public class ListItemSelectedEvent {
    /**
     * Not final. Both setters mutate this same event instance.
     */
    private AppMenu.Lists itemSelected;
    /**
     * Stays null unless it is passed to the two-argument constructor or to setListName, so
     * subscribers must handle null.
     */
    private String listName;

    /**
     * Creates ListItemSelectecEvent instance with the item selected.
     * @param itemSelected Item selected at AppMenu.Lists enum.
     */
    public ListItemSelectedEvent(AppMenu.Lists itemSelected){
        this.itemSelected = itemSelected;
    }

    /**
     * Creates ListItemSelectecEvent instance with the item selected.
     * @param itemSelected Item selected at AppMenu.Lists enum.
     * @param listName List name selected by user.
     */
    public ListItemSelectedEvent(AppMenu.Lists itemSelected, String listName) {
        this.itemSelected = itemSelected;
        this.listName = listName;
    }

    /**
     * Gets the item selected.
     * @return
     */
    public AppMenu.Lists getItemSelected() {
        return itemSelected;
    }

    /**
     * Sets the item selected.
     * @param itemSelected
     */
    public void setItemSelected(AppMenu.Lists itemSelected) {
        this.itemSelected = itemSelected;
    }

    /**
     * Gets the list name.
     * @return
     */
    public String getListName() {
        return listName;
    }

    /**
     * Sets lis name.
     * @param listName
     */
    public void setListName(String listName) {
        this.listName = listName;
    }
}
