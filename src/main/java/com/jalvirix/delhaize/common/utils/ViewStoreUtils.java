/*
 * Helpers for displaying a store's service links and brand logo. setServiceTextAndColour shortens
 * a link URL for display and highlights one keyword by passing it to ViewUtils.colourText.
 * findResourceIcon maps a store type code to its logo drawable through a static table.
 * removeLinkServicesIfPresent clears the leading TextView children from a holder before its links
 * are shown again.
 */
package com.jalvirix.delhaize.common.utils;

import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.network.api.model.store.StoreServiceLink;

import java.util.HashMap;
import java.util.Map;

public class ViewStoreUtils {

    public static final String MAPS_GOOGLE_PACKAGE = "com.google.android.apps.maps";
    public static final String MAPS_GOOGLE_ACTIVITY = "com.google.android.maps.MapsActivity";
    public static final String MAPS_GOOGLE_URI = "http://maps.google.com/maps?f=d&daddr=";

    /**
     * The lower-case constants are the substrings coloured inside the displayed link text, while
     * the upper-case ones are compared against the link's code.
     */
    public static final String DIRECT = "direct";
    public static final String WINEWORLD = "wineworld";
    public static final String DELHAIZE_DIRECT = "DELHAIZE_DIRECT";
    public static final String WINE_WORLD = "WINE_WORLD";

    private static final String HTTP = "http:";
    private static final String SLASH = "/";
    
    /**
     * Keys are matched exactly and case-sensitively against the store type passed to
     * findResourceIcon.
     */
    private static final Map<String, Integer> RESOURCE_ICON = new HashMap<String, Integer>() { 
        {
            put("AD_DELHAIZE", R.drawable.logo_ad);
            put("CITY_DELHAIZE", R.drawable.logo_city);
            put("DELHAIZE_SUPERMARKET", R.drawable.logo_sm);
            put("PROXY_DELHAIZE", R.drawable.logo_proxy);
            put("MEGA_IMAGE", R.drawable.logo_megaimage);
            put("SHOPNGO", R.drawable.logo_shop_n_go);
            put("TOMNCO", R.drawable.logo_tom_and_co);
            put("AB", R.drawable.logo_ab);
            put("ABCITY", R.drawable.logo_ab_city);
            put("FOODMRKT", R.drawable.logo_ab_food_market);
            put("ENAFOODCC", R.drawable.logo_ab_ena);
            put("MAXI", R.drawable.maxi_logo);
            put("GUSTURI_ROMANESTI", R.drawable.logo_gusturi_romanesti);
        }
    };

    public static void setServiceTextAndColour(TextView servcieLinkView, StoreServiceLink link) {
        String fullText = link.getUrl().replace(HTTP, "").replace(SLASH, "");
        servcieLinkView.setText(fullText);
        servcieLinkView.setPadding(0, 5, 15, 5);

        // If neither code matches, the plain text set above stays. colourText also leaves it
        // unchanged when the keyword is not found in the text.
        if (link.getCode().equals(DELHAIZE_DIRECT)) {
            ViewUtils.colourText(servcieLinkView, Color.RED, fullText, DIRECT);
        } else if (link.getCode().equals(WINE_WORLD)) {
            ViewUtils.colourText(servcieLinkView, Color.RED, fullText, WINEWORLD);
        }
    }
    
    @DrawableRes
    public static int findResourceIcon(String groceryStoreType) {
        // An unknown or null type gives no entry, so callers must check for -1 before using the
        // result as a drawable.
        Integer icon = RESOURCE_ICON.get(groceryStoreType);
        if (icon == null) return -1;
        return icon;
    }
    
    public static void removeLinkServicesIfPresent( StoreServiceLink[] serviceLinks, ViewGroup serviceLinksHolder) {
        // Only the leading run of TextView children is removed. The loop stops at the first child
        // of another type, or when the holder is empty, because getChildAt then returns null and
        // fails the instanceof test.
        if (serviceLinks.length > 0) {
            boolean serviceLinkFound;
            do {
                if (serviceLinksHolder.getChildAt(0) instanceof TextView) {
                    serviceLinksHolder.removeViewAt(0);
                    serviceLinkFound = false;
                } else {
                    serviceLinkFound = true;
                }
            } while (serviceLinkFound == false);
        }
    }

}
