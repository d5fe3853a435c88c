package com.jalvirix.delhaize.common.activities;

import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.network.otto.cart.UpdateCartCompleteEvent;

class HideCartNotificationRunnable implements Runnable
{
    final BaseDelhaizeEventHandler owner;
    final UpdateCartCompleteEvent promptEvent;

    HideCartNotificationRunnable(BaseDelhaizeEventHandler _owner, UpdateCartCompleteEvent _promptEvent)
    {

        this.owner = _owner;
        this.promptEvent = _promptEvent;
    }

    /**
     * Hides the empty-cart bar for the event's cart, then shows the bar variant that matches the
     * supported services.
     */
    public void run()
    {
        owner.activity.hideNotificationBarEmptyCart(promptEvent.getCart());

        // The combined HD and PUP check must come first, or the HD-only branch would also catch
        // that case. With neither supported, no bar appears.
        if (DelhaizePreferences.isServiceHDSupported(owner.activity) && DelhaizePreferences.isServicePUPSupported(owner.activity)){
            owner.activity.showNotificationBar(promptEvent.isFromList());
        }
        else if (DelhaizePreferences.isServiceHDSupported(owner.activity)){
            owner.activity.showNotificationBarHDOnly(promptEvent.isFromList());
        }
        else if (DelhaizePreferences.isServicePUPSupported(owner.activity)){
            //DO NOTHING
        }
    }
}
