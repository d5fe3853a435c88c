/*
 * Holds a two-level Order array by reference; unlike the network events it extends nothing and
 * carries no response.
 */
package com.jalvirix.delhaize.common.network.otto.orders;

import com.jalvirix.delhaize.common.network.api.model.user.Order;

public class GetAllOrdersFromDiskCompleteEvent {
    private Order[][] orders;

    public GetAllOrdersFromDiskCompleteEvent(Order[][] orders){
        this.orders = orders;
    }

    public Order[][] getOrders() {
        return orders;
    }
}
