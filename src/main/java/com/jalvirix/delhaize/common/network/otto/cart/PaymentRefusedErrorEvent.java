/*
 * Extends NetworkErrorEvent with a message string: the response and request class go to the
 * superclass constructor, and the message is kept for getMessage.
 */
package com.jalvirix.delhaize.common.network.otto.cart;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkErrorEvent;

public class PaymentRefusedErrorEvent extends NetworkErrorEvent {

  private String message;

  public PaymentRefusedErrorEvent(NetworkRequest.Response response, Class<?> requestClass, String message) {
    super(response, requestClass);
    this.message = message;
  }

  public String getMessage() {
    return message;
  }
}
