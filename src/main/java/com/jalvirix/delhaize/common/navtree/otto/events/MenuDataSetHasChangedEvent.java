package com.jalvirix.delhaize.common.navtree.otto.events;

/**
 * Event created when menu data set has changed and it is necessary to refresh drawer.
 */

public class MenuDataSetHasChangedEvent {

    /**
     * Puts drawer on open mode if it is true, otherwise puts it on close mode.
     */
    private final boolean openDrawer;

    /**
     *
     * @param openDrawer Puts drawer on open mode if it is true, otherwise puts it on close mode.
     */
    public MenuDataSetHasChangedEvent(boolean openDrawer)
    {
        this.openDrawer = openDrawer;
    }

    /**
     * Defaults to opening the drawer. Pass false to the other constructor to close it instead.
     */
    public MenuDataSetHasChangedEvent() {
        this.openDrawer = true;
    }

    /**
     * Get the status of the drawer.
     * @return
     */
    public boolean isOpenDrawer() {
        return openDrawer;
    }
}
