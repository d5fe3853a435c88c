/*
 * Declares one Otto subscriber callback that receives a MyAccountItemSelectedEvent posted on the
 * bus.
 */
package com.jalvirix.delhaize.common.navtree.otto.listeners;

import com.jalvirix.delhaize.common.navtree.otto.events.MyAccountItemSelectedEvent;
import com.squareup.otto.Subscribe;

public interface MyAccountMenuListener {

    @Subscribe
    void onMyAccountItemSelected(MyAccountItemSelectedEvent event);
}
