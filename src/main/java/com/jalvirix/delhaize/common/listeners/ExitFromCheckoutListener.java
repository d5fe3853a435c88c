/*
 * Single no-argument callback the implementer receives for leaving checkout.
 */
package com.jalvirix.delhaize.common.listeners;

public interface ExitFromCheckoutListener {
    void exitFromCheckoutListener();
}
