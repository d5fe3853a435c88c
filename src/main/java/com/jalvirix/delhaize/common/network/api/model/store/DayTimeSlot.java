package com.jalvirix.delhaize.common.network.api.model.store;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One bookable time slot of a day. available is the remaining capacity: below 1 the slot is
 * full.
 */
public class DayTimeSlot {

    @JsonProperty("slotCode")
    private String slotCode;

    @JsonProperty("slotTimeRangeFmt")
    private String slotTimeRangeFmt;

    @JsonProperty("available")
    private int available;

    @JsonProperty("localisedMessage")
    private String localisedMessage;

    public DayTimeSlot() {
    }

    public String getSlotCode() {
        return slotCode;
    }

    public String getSlotTimeRangeFmt() {
        return slotTimeRangeFmt;
    }

    public int getAvailable() {
        return available;
    }

    public String getLocalisedMessage() {
        return localisedMessage;
    }
}
