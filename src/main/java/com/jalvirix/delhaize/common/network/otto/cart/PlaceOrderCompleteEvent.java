/*
 * Pairs a network response with an OrderDetail from the user model package; the response goes to
 * the NetworkEvent constructor, and getOrderDetail returns the stored detail without change.
 */
package com.jalvirix.delhaize.common.network.otto.cart;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.api.model.user.OrderDetail;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkEvent;

public class PlaceOrderCompleteEvent extends NetworkEvent {

  private OrderDetail orderDetail;

  public PlaceOrderCompleteEvent(NetworkRequest.Response response, OrderDetail orderDetail) {
    super(response);
    this.orderDetail = orderDetail;
  }

  public OrderDetail getOrderDetail() {
    return orderDetail;
  }

}
