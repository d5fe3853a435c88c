/*
 * Declares one Otto subscriber callback that receives an OrderItemSelectedEvent from the bus.
 */
package com.jalvirix.delhaize.common.navtree.otto.listeners;

import com.jalvirix.delhaize.common.navtree.otto.events.OrderItemSelectedEvent;
import com.squareup.otto.Subscribe;

public interface OrdersMenuListener {

    @Subscribe
    void onOrderItemSelected(OrderItemSelectedEvent event);
}
