/*
 * Carries the response of an order details request together with an OrderDetail object. Both are
 * stored by reference: the inherited getResponse returns the raw response and getOrderDetail
 * returns the model.
 */
package com.jalvirix.delhaize.common.network.otto.orders;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.api.model.user.OrderDetail;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkEvent;

public class GetOrderDetailsCompleteEvent extends NetworkEvent {
    private OrderDetail orderDetail;

    public GetOrderDetailsCompleteEvent(NetworkRequest.Response response, OrderDetail orderDetail) {
        super(response);
        this.orderDetail = orderDetail;
    }

    public OrderDetail getOrderDetail() {
        return orderDetail;
    }
}
