/*
 * Refreshes the owner's notification bar after a cart update. It first calls
 * hideNotificationBarEmptyCart with the event's cart, then picks which bar to show from the stored
 * service preferences, passing the event's isFromList flag.
 */
package com.jalvirix.delhaize.common.activities;

import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.network.otto.cart.UpdateCartCompleteEvent;

class HideCartNotificationRunnable implements Runnable
{
    final BaseDelhaizeEventHandler owner;
    final UpdateCartCompleteEvent cartEvent;

    HideCartNotificationRunnable(BaseDelhaizeEventHandler _owner, UpdateCartCompleteEvent _cartEvent)
    {

        this.owner = _owner;
        this.cartEvent = _cartEvent;
    }

    public void run()
    {
        owner.activity.hideNotificationBarEmptyCart(cartEvent.getCart());

        // With both HD and PUP supported, the full bar is shown; with HD alone, the HD-only bar is
        // shown; with PUP alone or neither, nothing more happens.
        if (DelhaizePreferences.isServiceHDSupported(owner.activity) && DelhaizePreferences.isServicePUPSupported(owner.activity)){
            owner.activity.showNotificationBar(cartEvent.isFromList());
        }
        else if (DelhaizePreferences.isServiceHDSupported(owner.activity)){
            owner.activity.showNotificationBarHDOnly(cartEvent.isFromList());
        }
        else if (DelhaizePreferences.isServicePUPSupported(owner.activity)){
            //DO NOTHING
        }
    }
}
