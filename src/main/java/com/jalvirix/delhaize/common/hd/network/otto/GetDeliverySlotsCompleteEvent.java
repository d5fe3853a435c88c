/*
 * Bus event carrying delivery slots for a postcode; GetDeliverySlotsTask posts it only with a
 * non-null Slots.
 */
package com.jalvirix.delhaize.common.hd.network.otto;

import com.jalvirix.delhaize.common.network.api.model.store.Slots;

public class GetDeliverySlotsCompleteEvent {

    private Slots mSlots;

    public GetDeliverySlotsCompleteEvent(Slots slots) {
        mSlots = slots;
    }

    public Slots getDeliverySlots() {
        return mSlots;
    }
}
