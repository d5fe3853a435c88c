package com.jalvirix.delhaize.common.network.otto.event;

/**
 * Posted when the basket needs a booked slot at the chosen pick-up store.
 */
public class SlotPromptEvent {

    private final String storeId;
    private final String storeName;

    public SlotPromptEvent(String storeId, String storeName) {
        this.storeId = storeId;
        this.storeName = storeName;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }
}
