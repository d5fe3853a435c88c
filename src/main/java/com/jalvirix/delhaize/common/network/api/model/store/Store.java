package com.jalvirix.delhaize.common.network.api.model.store;

import java.util.Comparator;

/**
 * One store of the store list. The list and the details of one store carry the same JSON, so this
 * is StoreDetails without the postcode and service links; the store code is its "name".
 */
public class Store extends StoreDetails {

    /**
     * Nearest first. A distance that is missing or not a number sorts after every known one.
     */
    public static final Comparator<Store> StoreDistanceComparator = new Comparator<Store>() {
        @Override
        public int compare(Store lhs, Store rhs) {
            return Float.compare(toDistance(lhs.getDistance()), toDistance(rhs.getDistance()));
        }
    };

    /**
     * By display name (the description), as StoreList sorts alphabetically. A missing description
     * sorts last.
     */
    public static final Comparator<Store> StoreNameComparator = new Comparator<Store>() {
        @Override
        public int compare(Store lhs, Store rhs) {
            String left = lhs.getDescription();
            String right = rhs.getDescription();
            if (left == null || right == null) {
                return left == null ? (right == null ? 0 : 1) : -1;
            }
            return left.compareTo(right);
        }
    };

    public Store() {
    }

    public Store(String code, String description, StoreAddress address, String distance, String latitude,
                 String longitude, boolean favourite, OpeningHours openingHours, String warehouseCode,
                 boolean allowCollection, int parkingSpaces, StoreService[] storeServices, String groceryStoreType) {
        super(code, description, address, distance, latitude, longitude, favourite, openingHours, warehouseCode,
                allowCollection, parkingSpaces, storeServices, null, groceryStoreType, null);
    }

    public String getCode() {
        return getName();
    }

    /**
     * Distance from the user in kilometres, as decimal text.
     */
    public void setDistance(String distance) {
        this.distance = distance;
    }

    private static float toDistance(String distance) {
        if (distance == null || distance.isEmpty()) {
            return Float.MAX_VALUE;
        }
        try {
            return Float.parseFloat(distance);
        } catch (NumberFormatException e) {
            return Float.MAX_VALUE;
        }
    }
}
