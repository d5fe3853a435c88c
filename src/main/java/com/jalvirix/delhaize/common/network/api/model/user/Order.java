/*
 * Summarises one order as the server sends it: order number, total, status string, grocery slot,
 * delivery address, dispatch type and last-modified time. The STATE_ constants are the status
 * strings that can be compared with getOrderStatus(). The last-modified time arrives as date text,
 * and Jackson turns it into a long through OrderJsonDateDeserializer, which is named on the
 * setter.
 */
package com.jalvirix.delhaize.common.network.api.model.user;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.jalvirix.delhaize.common.hd.network.model.AddressBookItem;
import com.jalvirix.delhaize.common.network.api.model.cart.CartPrice;
import com.jalvirix.delhaize.common.network.api.model.cart.GrocerySlot;

public class Order {

    /**
     * These statuses are plain strings, not an enum, so code must compare them with equals against
     * the exact upper-case text.
     */
    public static final String STATE_AMENDED = "AMENDED";
    public static final String STATE_AUTO_CLOSED = "AUTO_CLOSED";
    public static final String STATE_CANCELLED = "CANCELLED";
    public static final String STATE_COMPLETED = "COMPLETED";
    public static final String STATE_IN_PREPARATION = "IN_PREPARATION";
    public static final String STATE_ORDERED = "ORDERED";
    public static final String STATE_PLACED = "PLACED";
    public static final String STATE_PREPARED = "PREPARED";
    public static final String STATE_READY_FOR_COLLECTION = "READY_FOR_COLLECTION";
    public static final String STATE_READY_FOR_DELIVERY = "READY_FOR_DELIVERY";

    /**
     * This JSON key starts with an upper-case letter, unlike the others. The field name matches
     * it, and setOrderNumber assigns it without "this.".
     */
    @JsonProperty("OrderNumber")
    private String OrderNumber;

    @JsonProperty("orderTotal")
    private CartPrice orderTotal;

    @JsonProperty("orderStatus")
    private String orderStatus;

    @JsonProperty("grocerySlot")
    private GrocerySlot grocerySlot;

    @JsonProperty("deliveryAddress")
    private AddressBookItem deliveryAddress;

    @JsonProperty("lastModifiedTime")
    private long lastModifiedTime;

    @JsonProperty("dispatchType")
    private String dispatchType;

    public AddressBookItem getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(AddressBookItem deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public GrocerySlot getGrocerySlot() {
        return grocerySlot;
    }

    public void setGrocerySlot(GrocerySlot grocerySlot) {
        this.grocerySlot = grocerySlot;
    }

    public CartPrice getOrderTotal() {
        return orderTotal;
    }

    public void setOrderTotal(CartPrice orderTotal) {
        this.orderTotal = orderTotal;
    }

    public String getOrderNumber() {
        return OrderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        OrderNumber = orderNumber;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public long getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setDispatchType(String dispatchType) {
        this.dispatchType = dispatchType;
    }

    public String getDispatchType() {
        return dispatchType;
    }

    /**
     * Jackson takes the deserializer from this setter, so the incoming text is parsed by
     * OrderJsonDateDeserializer before the long is stored. Calling the setter directly from code
     * skips that parsing and stores the value as given.
     */
    @JsonDeserialize(using = OrderJsonDateDeserializer.class)
    public void setLastModifiedTime(long lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }
}
