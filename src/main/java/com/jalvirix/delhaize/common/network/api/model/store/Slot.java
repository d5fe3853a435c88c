package com.jalvirix.delhaize.common.network.api.model.store;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The time slots of one day, with whether any of them can still be booked.
 */
public class Slot {

    @JsonProperty("date")
    private String date;

    @JsonProperty("available")
    private boolean available;

    @JsonProperty("dayTimeSlots")
    private DayTimeSlot[] dayTimeSlots;

    public Slot() {
    }

    public String getDate() {
        return date;
    }

    public boolean isAvailable() {
        return available;
    }

    public DayTimeSlot[] getDayTimeSlots() {
        return dayTimeSlots;
    }
}
