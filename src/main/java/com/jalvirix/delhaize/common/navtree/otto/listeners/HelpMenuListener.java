/*
 * Declares one Otto subscriber callback that receives a HelpItemSelectedEvent from the bus.
 */
package com.jalvirix.delhaize.common.navtree.otto.listeners;

import com.jalvirix.delhaize.common.navtree.otto.events.HelpItemSelectedEvent;
import com.squareup.otto.Subscribe;

public interface HelpMenuListener {

    @Subscribe
    void onHelpItemSelected(HelpItemSelectedEvent event);
}
