package com.jalvirix.delhaize.common.network.api.model.store;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Days with their time slots, for pick-up in a store or for home delivery.
 */
public class Slots {

    @JsonProperty("slots")
    private Slot[] slots;

    public Slots() {
    }

    public Slot[] getSlots() {
        return slots;
    }
}
