/*
 * Pairs the response of a slots request with a Slots object, so receivers get both from one event:
 * the response through the inherited getResponse and the model through getSlots.
 */
package com.jalvirix.delhaize.common.network.otto.stores;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.api.model.store.Slots;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkEvent;

public class GetSlotsCompleteEvent extends NetworkEvent {
    private Slots slots;

    public GetSlotsCompleteEvent(NetworkRequest.Response response, Slots slots) {
        super(response);
        this.slots = slots;
    }

    public Slots getSlots() {
        return slots;
    }
}
