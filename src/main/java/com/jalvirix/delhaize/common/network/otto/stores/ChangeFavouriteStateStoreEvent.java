/*
 * Describes a change to a store's favourite state: a store code, an add-or-remove flag and,
 * optionally, the Store object itself.
 */
package com.jalvirix.delhaize.common.network.otto.stores;

import com.jalvirix.delhaize.common.network.api.model.store.Store;

public class ChangeFavouriteStateStoreEvent {

    private String storeCode;
    private boolean isAddAction;
    private Store store;

    /**
     * Leaves store null, so receivers of events built with this constructor must null-check
     * getStore.
     */
    public ChangeFavouriteStateStoreEvent(String storeCode, boolean isAddAction) {
        this.storeCode = storeCode;
        this.isAddAction = isAddAction;
    }

    public ChangeFavouriteStateStoreEvent(String storeCode, boolean isAddAction, Store store) {
        this.storeCode = storeCode;
        this.isAddAction = isAddAction;
        this.store = store;
    }

    public Store getStore() {
        return this.store;
    }

    public String getCode() {
        return storeCode;
    }

    /**
     * True means the code is being added; false means it is being removed.
     */
    public boolean isAddAction() {
        return this.isAddAction;
    }
}
