/*
 * Holds a list of stores and its pagination, and can narrow or reorder that list in place.
 * filterStores replaces the list with a new one holding only the stores the request query accepts.
 * When the query asks for Sunday opening, a store must also carry an OPEN_ON_SUNDAY service code.
 * sortStoresAlphabetically orders whichever list is current by description. Neither step touches
 * pagination.
 */
package com.jalvirix.delhaize.common.network.api.model.store;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.jalvirix.delhaize.common.network.StoreListRequestQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StoreList {

    /**
     * Same text as the JSON key on the stores field.
     */
    public static final String STORES_KEY = "stores";
    public static final int DEFAULT_PAGE_SIZE = 50;
    public static final String OPEN_ON_SUNDAY = "OPEN_ON_SUNDAY";

    @JsonProperty("stores")
    private List<Store> stores;
    @JsonProperty("pagination")
    private Pagination pagination;

    public StoreList() {
    }

    /**
     * Builds single-page pagination with page size 50, the list size, and the size minus one. For
     * example, 12 stores give 12 and 11, and an empty list gives 0 and -1. A null list leaves
     * pagination null.
     */
    public StoreList(List<Store> stores) {
        this.stores = stores;
        if (stores != null) {
            pagination = new Pagination(DEFAULT_PAGE_SIZE, 0, null, 1, stores.size(), 0, stores.size() - 1);
        }
    }

    /**
     * Same as the list-only constructor, but uses the caller's page size in place of 50.
     */
    public StoreList(List<Store> stores, int pageSize) {
        this.stores = stores;
        if (stores != null) {
            pagination = new Pagination(pageSize, 0, null, 1, stores.size(), 0, stores.size() - 1);
        }
    }

    public StoreList(List<Store> stores, Pagination pagination) {
        this.stores = stores;
        this.pagination = pagination;
    }

    /**
     * Does nothing when the list is null. Results go into a new ArrayList, so the list object held
     * before the call is left unchanged for anyone else holding it. In the Sunday branch, the
     * Sunday check runs before the query's own check.
     */
    public void filterStores(StoreListRequestQuery requestQuery) {
        if (stores == null) return;
        ArrayList<Store> tempStores = new ArrayList<>();
        int totalStores = stores.size();
        if (requestQuery.isOpenOnSunday()) {
            for (int i = 0; i < totalStores; i++) {
                if (isOpenOnSunday(stores.get(i))) {
                    if (requestQuery.isStorePartOfFilter(stores.get(i))) {
                        tempStores.add(stores.get(i));
                    }
                }
            }
        } else {
            for (int i = 0; i < totalStores; i++) {
                Store store = stores.get(i);
                if (requestQuery.isStorePartOfFilter(store)) {
                    tempStores.add(store);
                }
            }
        }
        stores = tempStores;
    }

    public void sortStoresAlphabetically() {
        // Sorts the current list object in place. It needs a non-null list and a non-null
        // description on every store, or it throws NullPointerException.
        Collections.sort(stores, new AlphabeticallyComparator());
    }

    /**
     * Compares with String.compareTo, which is case-sensitive. For example, "Zoo" sorts before
     * "apple" because uppercase letters have lower code units.
     */
    static class AlphabeticallyComparator implements Comparator<Store> {

        @Override
        public int compare(Store lhs, Store rhs) {
            return lhs.getDescription().compareTo(rhs.getDescription());
        }
    }

    /**
     * Returns true as soon as any service code contains OPEN_ON_SUNDAY as a substring, so a code
     * such as "X_OPEN_ON_SUNDAY" also matches. A null store or a null services array gives false.
     */
    private boolean isOpenOnSunday(Store store) {
        boolean result = false;
        if (store != null && store.getStoreServices() != null) {
            StoreService[] services = store.getStoreServices();
            for (StoreService service : services) {
                if (service.getCode().contains(OPEN_ON_SUNDAY)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public List<Store> getStoreList() {
        return stores;
    }

    public Pagination getPagination() {
        return pagination;
    }

    /**
     * Replaces the list without recomputing pagination.
     */
    public void setStoreList(List<Store> stores) {
        this.stores = stores;
    }
}
