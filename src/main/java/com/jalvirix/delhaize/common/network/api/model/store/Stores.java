/*
 * Wraps each given Store in a StoreContainer, keeping input order. Both constructors always leave
 * a non-null list, which is empty for null input or an empty list.
 */
package com.jalvirix.delhaize.common.network.api.model.store;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Stores holds a list with {@link StoreContainer}
 */
public class Stores {

    private List<StoreContainer> storesList = null;

    /**
     * A null store gives an empty list rather than a null one.
     */
    public Stores(Store store) {
        storesList = new ArrayList<>();

        if (store != null) {
            StoreContainer storeContainer = new StoreContainer(store);
            if (storeContainer != null) {
                storesList.add(storeContainer);
            }
        }

    }

    public Stores(List<Store> stores) {
        storesList = new ArrayList<>();

        // The size check only skips a loop that would add nothing; the result is the same empty
        // list.
        if (stores != null && stores.size() != 0) {
            for (Store store : stores) {
                StoreContainer storeContainer = new StoreContainer(store);
                if (storeContainer != null) {
                	storesList.add(storeContainer);
                }
            }
        }
    }

    public List<StoreContainer> getStoreContainers() {
        return storesList;
    }
}
