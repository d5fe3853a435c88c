/*
 * A distinct NetworkErrorEvent type without added data; its one constructor hands both the
 * response and the request class to the superclass.
 */
package com.jalvirix.delhaize.common.network.otto.cart;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkErrorEvent;

public class OrderNotPassedThresholdErrorEvent extends NetworkErrorEvent {

  public OrderNotPassedThresholdErrorEvent(NetworkRequest.Response response, Class<?> requestClass) {
    super(response, requestClass);
  }


}
