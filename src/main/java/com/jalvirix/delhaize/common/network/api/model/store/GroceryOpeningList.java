package com.jalvirix.delhaize.common.network.api.model.store;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Opening hours of a store on one day. The times are date-time text whose date gives the weekday;
 * the second pair is set only when the store closes during the day.
 */
public class GroceryOpeningList {

    @JsonProperty("openingTime")
    private String openingTime;

    @JsonProperty("closingTime")
    private String closingTime;

    @JsonProperty("openingTime2")
    private String openingTime2;

    @JsonProperty("closingTime2")
    private String closingTime2;

    @JsonProperty("closed")
    private boolean closed;

    @JsonProperty("dayHighlight")
    private boolean dayHighlight;

    public GroceryOpeningList() {
    }

    public String getOpeningTime() {
        return openingTime;
    }

    public String getClosingTime() {
        return closingTime;
    }

    public String getOpeningTime2() {
        return openingTime2;
    }

    public String getClosingTime2() {
        return closingTime2;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isDayHighlight() {
        return dayHighlight;
    }
}
