/*
 * Adds nothing to NetworkErrorEvent: both the response and the request class are passed straight
 * through to its constructor.
 */
package com.jalvirix.delhaize.common.network.otto.cart;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkErrorEvent;

public class CutOffTimeExpiredEvent extends NetworkErrorEvent {

  public CutOffTimeExpiredEvent(NetworkRequest.Response response, Class<?> requestClass) {
    super(response, requestClass);
  }

}
