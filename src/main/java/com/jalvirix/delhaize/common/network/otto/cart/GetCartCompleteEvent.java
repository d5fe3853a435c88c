/*
 * Keeps a Cart alongside a network response, which goes to the NetworkEvent constructor; getCart
 * returns the stored cart unchanged.
 */
package com.jalvirix.delhaize.common.network.otto.cart;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkEvent;

public class GetCartCompleteEvent extends NetworkEvent {

  private Cart cart;

  public GetCartCompleteEvent(NetworkRequest.Response response, Cart cart) {
    super(response);
    this.cart = cart;
  }

  public Cart getCart() {
    return cart;
  }
}
