/*
 * Looks up a service's icon id in the shared map; unknown codes return null.
 */
package com.jalvirix.delhaize.common.utils;

public class StoreServiceUtil {

    public static Integer getServiceIcon(String serviceCode) {
        return StoreServiceIconsProvider.getStoreServiceIconMap().get(serviceCode);
    }

}
