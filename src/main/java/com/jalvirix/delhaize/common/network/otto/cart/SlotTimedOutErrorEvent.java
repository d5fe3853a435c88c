/*
 * Only a named subtype of NetworkErrorEvent; its constructor forwards the response and request
 * class and stores nothing else.
 */
package com.jalvirix.delhaize.common.network.otto.cart;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkErrorEvent;

public class SlotTimedOutErrorEvent extends NetworkErrorEvent {
  public SlotTimedOutErrorEvent(NetworkRequest.Response response, Class<?> requestClass) {
    super(response, requestClass);
  }
}
