/*
 * Joins a network response with a CheckoutOrder from the olp model package; the response is handed
 * to NetworkEvent, and the order is stored for retrieval through getCheckoutOrder.
 */
package com.jalvirix.delhaize.common.network.otto.cart;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkEvent;
import com.jalvirix.delhaize.common.olp.network.model.CheckoutOrder;

public class CheckoutOrderCompleteEvent extends NetworkEvent {

  private CheckoutOrder checkoutOrder;

  public CheckoutOrderCompleteEvent(NetworkRequest.Response response, CheckoutOrder checkoutOrder) {
    super(response);
    this.checkoutOrder = checkoutOrder;
  }

  public CheckoutOrder getCheckoutOrder() {
    return checkoutOrder;
  }
}
