/*
 * Carries a Cart with no network response, plus a mutable fromList flag.
 */
package com.jalvirix.delhaize.common.network.otto.cart;

import com.jalvirix.delhaize.common.network.api.model.cart.Cart;

public class UpdateCartCompleteEvent {

  private Cart cart;

  /**
   * Defaults to false; only setFromList changes it.
   */
  private boolean isFromList;

  public UpdateCartCompleteEvent(Cart cart) {
    this.cart = cart;
  }

  public Cart getCart() {
    return cart;
  }

  public boolean isFromList() {
    return isFromList;
  }

  public void setFromList(boolean fromList) {
    isFromList = fromList;
  }
}
