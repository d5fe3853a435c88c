/*
 * Holds a single Order stored as given; it has no response, unlike the NetworkEvent subclasses.
 */
package com.jalvirix.delhaize.common.network.otto.orders;

import com.jalvirix.delhaize.common.network.api.model.user.Order;

public class LookupOrderFromDbCompleteEvent {
    private Order order;

    public LookupOrderFromDbCompleteEvent(Order order) {
        this.order = order;
    }

    public Order getOrder() {
        return order;
    }
}
