/*
 * Declares one Otto subscriber callback that receives a ListItemSelectedEvent from the bus.
 */
package com.jalvirix.delhaize.common.navtree.otto.listeners;

import com.jalvirix.delhaize.common.navtree.otto.events.ListItemSelectedEvent;
import com.squareup.otto.Subscribe;

public interface ListsMenuListener {

    @Subscribe
    void onListsItemSelected(ListItemSelectedEvent event);
}
