/*
 * Pairs the cancel response with the order number it concerns. Receivers can match the result to a
 * specific order without reading the response, and the response stays available through
 * getResponse.
 */
package com.jalvirix.delhaize.common.network.otto.orders;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkEvent;

public class CancelOrderCompleteEvent extends NetworkEvent {
    private String orderNumber;

    public CancelOrderCompleteEvent(NetworkRequest.Response response, String orderNumber) {
        super(response);
        this.orderNumber = orderNumber;
    }

    public String getOrderNumber() {
        return orderNumber;
    }
}
