/*
 * Stateless object with no fields; an instance conveys only its class.
 */
package com.jalvirix.delhaize.common.network.otto.cart;

public class CartSyncStartingEvent {
  public CartSyncStartingEvent() {
  }
}
