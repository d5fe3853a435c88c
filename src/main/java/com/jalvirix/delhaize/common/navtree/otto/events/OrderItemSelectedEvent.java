package com.jalvirix.delhaize.common.navtree.otto.events;

/**
 * Event created when an order of the orders menu is selected.
 */
public class OrderItemSelectedEvent {

    private final String orderNumber;
    private final float orderValue;

    public OrderItemSelectedEvent(String orderNumber, float orderValue) {
        this.orderNumber = orderNumber;
        this.orderValue = orderValue;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public float getOrderValue() {
        return orderValue;
    }
}
