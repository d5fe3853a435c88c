/*
 * Wraps a network response with a Cart and a forcedUpdate flag; the response goes to the
 * NetworkEvent constructor, while the cart and flag are kept as given and exposed read-only
 * through getters.
 */
package com.jalvirix.delhaize.common.network.otto.cart;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkEvent;

public class CartSyncRequestCompleteEvent extends NetworkEvent {

  private Cart cart;
  private boolean forcedUpdate;

  public CartSyncRequestCompleteEvent(NetworkRequest.Response response, Cart cart, boolean forcedUpdate) {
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
