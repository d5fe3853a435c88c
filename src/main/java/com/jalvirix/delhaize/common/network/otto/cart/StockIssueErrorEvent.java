/*
 * Adds no fields to NetworkErrorEvent; the response and request class reach the superclass exactly
 * as the caller passed them.
 */
package com.jalvirix.delhaize.common.network.otto.cart;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkErrorEvent;

public class StockIssueErrorEvent extends NetworkErrorEvent {
  public StockIssueErrorEvent(NetworkRequest.Response response, Class<?> requestClass) {
    super(response, requestClass);
  }
}
