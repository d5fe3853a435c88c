/*
 * Has no fields, so its type alone is the whole signal.
 */
package com.jalvirix.delhaize.common.network.otto.orders;

public class OrderFreezeTimeExpiredEvent {
    public OrderFreezeTimeExpiredEvent() {
    }
}
