/*
 * A NetworkErrorEvent subtype carrying no extra data, built by forwarding the response and request
 * class to its parent.
 */
package com.jalvirix.delhaize.common.network.otto.cart;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkErrorEvent;

public class TermsNotAcceptedErrorEvent extends NetworkErrorEvent {

  public TermsNotAcceptedErrorEvent(NetworkRequest.Response response, Class<?> requestClass) {
    super(response, requestClass);
  }


}
