/*
 * Holds nothing beyond what NetworkErrorEvent holds; the response and request class are forwarded
 * to it on construction.
 */
package com.jalvirix.delhaize.common.network.otto.cart;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkErrorEvent;

public class VatStatusErrorEvent extends NetworkErrorEvent {

  public VatStatusErrorEvent(NetworkRequest.Response response, Class<?> requestClass) {
    super(response, requestClass);
  }


}
