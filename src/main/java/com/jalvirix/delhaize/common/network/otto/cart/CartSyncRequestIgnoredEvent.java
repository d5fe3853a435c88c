/*
 * Has no fields, so an instance carries nothing beyond its own class.
 */
package com.jalvirix.delhaize.common.network.otto.cart;

public class CartSyncRequestIgnoredEvent {
  public CartSyncRequestIgnoredEvent() {
  }
}
