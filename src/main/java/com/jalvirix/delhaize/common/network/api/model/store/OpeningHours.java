package com.jalvirix.delhaize.common.network.api.model.store;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Opening hours of a store for the days of a week.
 */
public class OpeningHours {

    @JsonProperty("groceryOpeningList")
    private GroceryOpeningList[] groceryOpeningList;

    public OpeningHours() {
    }

    public GroceryOpeningList[] getGroceryOpeningList() {
        return groceryOpeningList;
    }
}
