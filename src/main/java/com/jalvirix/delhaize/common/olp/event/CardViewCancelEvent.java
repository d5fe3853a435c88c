/*
 * Holds no fields or logic, so an instance carries meaning only through its type.
 */
package com.jalvirix.delhaize.common.olp.event;

public class CardViewCancelEvent {
    public CardViewCancelEvent() {
    }
}
