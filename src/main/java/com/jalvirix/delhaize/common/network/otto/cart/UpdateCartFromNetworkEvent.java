/*
 * Wraps a network response together with a Cart and a forcedUpdate flag; the response goes to the
 * NetworkEvent constructor, and the other two are set once and exposed by getters.
 */
package com.jalvirix.delhaize.common.network.otto.cart;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkEvent;

public class UpdateCartFromNetworkEvent extends NetworkEvent {

  private Cart cart;
  private boolean forcedUpdate;

  public UpdateCartFromNetworkEvent(NetworkRequest.Response response, Cart cart, boolean forcedUpdate) {
    super(response);
    this.cart = cart;
    this.forcedUpdate = forcedUpdate;
  }

  public Cart getCart() {
    return cart;
  }

  public boolean isForcedUpdate() {
    return forcedUpdate;
  }
}
