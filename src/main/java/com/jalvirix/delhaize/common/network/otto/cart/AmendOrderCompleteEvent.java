/*
 * Carries a Cart together with a network response, handing the response to the NetworkEvent
 * constructor and keeping the cart for reads through getCart.
 */
package com.jalvirix.delhaize.common.network.otto.cart;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkEvent;

public class AmendOrderCompleteEvent extends NetworkEvent {

  private Cart cart;

  public AmendOrderCompleteEvent(NetworkRequest.Response response, Cart cart) {
    super(response);
    this.cart = cart;
  }

  public Cart getCart() {
    return cart;
  }
}
