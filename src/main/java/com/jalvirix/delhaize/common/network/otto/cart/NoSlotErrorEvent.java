/*
 * A NetworkErrorEvent subtype with no extra state, forwarding its response and request class
 * unchanged to the superclass.
 */
package com.jalvirix.delhaize.common.network.otto.cart;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkErrorEvent;

public class NoSlotErrorEvent extends NetworkErrorEvent {
  public NoSlotErrorEvent(NetworkRequest.Response response, Class<?> requestClass) {
    super(response, requestClass);
  }
}
