/*
 * Carries one int sync state, set at construction and never changed afterwards.
 */
package com.jalvirix.delhaize.common.network.otto.cart;

public class CartSyncStateChangedEvent {

  private int syncState;

  public CartSyncStateChangedEvent(int syncState) {
    this.syncState = syncState;
  }

  public int getSyncState() {
    return syncState;
  }
}
