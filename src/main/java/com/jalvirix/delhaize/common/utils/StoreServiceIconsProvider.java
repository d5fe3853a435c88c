/*
 * Holds one shared map from store service code to icon resource id, initially empty; the getter
 * returns the live map, so entries put into it are visible to every caller.
 */
package com.jalvirix.delhaize.common.utils;

import java.util.HashMap;

public class StoreServiceIconsProvider {

    private static final HashMap<String, Integer> STORE_SERVICES_ICONS_MAP = new HashMap<>();

    public static HashMap<String, Integer> getStoreServiceIconMap() {
        return STORE_SERVICES_ICONS_MAP;
    }
}
