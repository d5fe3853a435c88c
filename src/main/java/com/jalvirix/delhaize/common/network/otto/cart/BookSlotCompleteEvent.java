/*
 * Pairs a network response with a Cart and two flags, one for booking success and one for address
 * change, and passes the response to the superclass.
 */
package com.jalvirix.delhaize.common.network.otto.cart;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkEvent;

public class BookSlotCompleteEvent extends NetworkEvent {

  private boolean bookSlotSuccess;
  private Cart cart;
  private boolean addressChanged;

  /**
   * Argument order differs from field order: cart comes before the two flags, and bookSlotSuccess
   * comes before addressChanged.
   */
  public BookSlotCompleteEvent(NetworkRequest.Response response, Cart cart, boolean bookSlotSuccess, boolean addressChanged) {
    super(response);
    this.bookSlotSuccess = bookSlotSuccess;
    this.cart = cart;
    this.addressChanged = addressChanged;
  }

  public boolean isBookSlotSuccess() {
    return bookSlotSuccess;
  }

  public Cart getCart() {
    return cart;
  }

  public boolean isAddressChanged() {
    return addressChanged;
  }
}
