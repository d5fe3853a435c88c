/*
 * Declares no fields of its own; the constructor only forwards the response and request class to
 * NetworkErrorEvent.
 */
package com.jalvirix.delhaize.common.network.otto.cart;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkErrorEvent;

public class OrderEmptyCartErrorEvent extends NetworkErrorEvent {

  public OrderEmptyCartErrorEvent(NetworkRequest.Response response, Class<?> requestClass) {
    super(response, requestClass);
  }


}
