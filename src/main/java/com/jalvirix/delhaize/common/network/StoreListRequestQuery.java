/*
 * Describes one store-list search, made of a search term, an array of boolean toggles and optional
 * pagination. From these it builds the stores endpoint URL and decides whether a given Store
 * passes the brand filters. The constructor sizes the Filters array from a resource, fills it with
 * the brand type codes of the country named by the store_filter_type resource, then builds the
 * URL. The toggle array has two layouts. When it is longer than store_filter_offline_number, index
 * 0 is "currently open", index 1 is "open on Sunday", and brand toggle i matches Filters[i].
 * Otherwise there is no "currently open" toggle, Sunday is index 0, and brand toggle i matches
 * Filters[i + 1]. Setters only change state, so getUrl and start rebuild the URL before it is
 * used.
 */
package com.jalvirix.delhaize.common.network;

import android.content.Context;
import android.util.Log;

import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.models.StoreModel;
import com.jalvirix.delhaize.common.network.api.model.store.Pagination;
import com.jalvirix.delhaize.common.network.api.model.store.Store;

import java.util.Arrays;

public class StoreListRequestQuery {
    public static final String TAG = StoreListRequestQuery.class.getSimpleName();

    private static final String FILTER_PROXY_DELHAIZE = "PROXY_DELHAIZE";
    private static final String FILTER_DELHAIZE_SUPERMARKET = "DELHAIZE_SUPERMARKET";
    private static final String FILTER_AD_DELHAIZE = "AD_DELHAIZE";
    private static final String FILTER_CITY_DELHAIZE = "CITY_DELHAIZE";
    private static final String FILTER_MAXI = "MAXI";
    private static final String FILTER_GUSTURI_ROMANESTI = "GUSTURI_ROMANESTI";
    private static final String FILTER_MEGA_IMAGE_CONCEPT_STORE = "MEGA_IMAGE_CONCEPT_STORE";
    private static final String FILTER_MEGA_IMAGE = "MEGA_IMAGE";
    private static final String FILTER_SHOPNGO = "SHOPNGO";
    private static final String FILTER_TOMNCO = "TOMNCO";

    //Greece filters
    private static final String FILTER_AB = "AB";
    private static final String FILTER_AB_CITY = "ABCITY";
    private static final String FILTER_AB_FOOD_MARK = "FOODMRKT";
    private static final String FILTER_ENA_FOOD_CC = "ENAFOODCC";
 

    /**
     * Indexes into the toggle array in the online layout; isOpenOnSunday shifts the Sunday index
     * down by one for the offline layout.
     */
    private static final int FILTER_POS_CURRENTLY_OPEN = 0;
    private static final int FILTER_POS_OPEN_ON_SUNDAY = 1;

    /**
     * it has the index of first general filter for all the countries.
     * so if we will get the index using getfiltername(FIRST_GENERAL_FILTERS_FOR_ALL_COUNTRIES))
     * so result will be either DELHAIZE_SUPERMARKET for belgium
     * or AB for greece
     * or Maxi for serbia
     */
    private static final int FIRST_GENERAL_FILTERS_FOR_ALL_COUNTRIES = 2;

    /**
     * filter position for greece
     */
    private static final int FILTER_POS_AB = FIRST_GENERAL_FILTERS_FOR_ALL_COUNTRIES + 0;
    /**
     * These are positions within Filters, not within the toggle array. Slots 0 and 1 of Filters
     * are never filled, which matches the two non-brand toggles; here the brands take indexes 2 to
     * 6.
     */
    private static final int FILTER_POS_AB_CITY = FIRST_GENERAL_FILTERS_FOR_ALL_COUNTRIES + 1;
    private static final int FILTER_POS_AB_FOOD_MARK = FIRST_GENERAL_FILTERS_FOR_ALL_COUNTRIES + 2;
    private static final int FILTER_POS_CASH_CARRY = FIRST_GENERAL_FILTERS_FOR_ALL_COUNTRIES + 3;
    private static final int FILTER_POS_SHOPNGO = FIRST_GENERAL_FILTERS_FOR_ALL_COUNTRIES + 4;

    /**
     * filter position for belgium
     */
    private static final int FILTER_POS_DELHAIZE_SUPERMARKET = FIRST_GENERAL_FILTERS_FOR_ALL_COUNTRIES + 0;
    private static final int FILTER_POS_AD_DELHAIZE = FIRST_GENERAL_FILTERS_FOR_ALL_COUNTRIES + 1;
    private static final int FILTER_POS_PROXY_DELHAIZE = FIRST_GENERAL_FILTERS_FOR_ALL_COUNTRIES + 2;
    private static final int FILTER_POS_CITY_DELHAIZE = FIRST_GENERAL_FILTERS_FOR_ALL_COUNTRIES + 3;
    /**
     * The Belgium branch also reuses FILTER_POS_SHOPNGO (index 6), so its brands occupy indexes 2
     * to 7 and Filters must hold at least 8 entries for that branch.
     */
    private static final int FILTER_POS_TOMNCO = FIRST_GENERAL_FILTERS_FOR_ALL_COUNTRIES + 5;

    /**
     * filter position for serbia
     */
    private static final int FILTER_POS_MAXI = FIRST_GENERAL_FILTERS_FOR_ALL_COUNTRIES + 0;

    /**
     * filter position for romania
     */
    private static final int FILTER_POS_GUSTURI_ROMANESTI = FIRST_GENERAL_FILTERS_FOR_ALL_COUNTRIES + 0;
    private static final int FILTER_POS_MEGA_IMAGE_CONCEPT_STORE = FIRST_GENERAL_FILTERS_FOR_ALL_COUNTRIES + 1;
    private static final int FILTER_POS_MEGA_IMAGE = FIRST_GENERAL_FILTERS_FOR_ALL_COUNTRIES + 2;
    /**
     * Serbia uses indexes 2 and 3. Romania uses 2, 3, 4 and 5, with its SHOPNGO code placed at
     * FILTER_POS_MEGA_SHOPNGO.
     */
    private static final int FILTER_POS_SHOPNGO_SERBIA = FIRST_GENERAL_FILTERS_FOR_ALL_COUNTRIES + 1;
    private static final int FILTER_POS_MEGA_SHOPNGO = FIRST_GENERAL_FILTERS_FOR_ALL_COUNTRIES + 3;



    private final StoreModel storeModel;
    private final Context context;
    private Pagination storePagination;
    /**
     * The user's toggles, in either the online or the offline layout. Null means no brand
     * filtering and no toggle parameters in the URL.
     */
    private boolean[] items = null;
    private boolean onlyCollection = false;
    private String searchTerm;
    private String url;
    /**
     * Brand type codes by position, sized from store_filter_online_number. Unfilled entries stay
     * null.
     */
    private String[] Filters;
    /**
     * Also used by shouldSearchOnNetwork to recognise a full-length toggle array.
     */
    public int TotalFilters;


    @Override
    public String toString() {
        // Filters and TotalFilters are left out of the text.
        return "StoreListRequestQuery [storeModel=" + storeModel
                + ", context=" + context + ", storePagination="
                + storePagination + ", items=" + Arrays.toString(items)
                + ", onlyCollection=" + onlyCollection + ", searchTerm="
                + searchTerm + ", url=" + url + "]";
    }

    public StoreListRequestQuery(StoreModel storeModel, boolean onlyCollection, boolean[] items, String searchTerm, Pagination storePagination) {
        this.storeModel = storeModel;
        context = storeModel.getContext();
        this.onlyCollection = onlyCollection;
        this.items = items;
        this.searchTerm = searchTerm;
        this.storePagination = storePagination;
        // Must be set before createFilter, which writes into Filters by fixed index. A resource
        // value too small for the country's highest index makes createFilter throw
        // ArrayIndexOutOfBoundsException.
        TotalFilters = context.getResources().getInteger(R.integer.store_filter_online_number);
        Filters = new String[TotalFilters];
        createFilter();

        buildUrl();
    }

    public StoreListRequestQuery(StoreModel storeModel) {
        // Default query: collection-only when the app has a pickup store, with no toggles, search
        // term or pagination, so the URL asks for page 0.
        this(storeModel, DelhaizeModule.hasPickUpStore(storeModel.getContext()), null, null, null);
    }

    public boolean isOnlyCollection() {
        return onlyCollection;
    }

    public void setOnlyCollection(boolean onlyCollection) {
        this.onlyCollection = onlyCollection;
    }

    public boolean[] getItems() {
        return items;
    }

    public void setItems(boolean[] items) {
        this.items = items;
    }

    public String getSearch() {
        return searchTerm;
    }

    public void setSearch(String search) {
        this.searchTerm = search;
    }

    public void setPagination(Pagination storePagination) {
        this.storePagination = storePagination;
    }

    /**
     * Advances the shared Pagination object in place and returns the new page, or 0 when there is
     * no pagination. The URL reflects the new page only after the next getUrl or start.
     */
    public int incrementPage() {
        int ret = 0;
        if (storePagination != null) {
            storePagination.setCurrentPage(storePagination.getCurrentPage() + 1);
            ret = storePagination.getCurrentPage();
        }
        return ret;
    }

    private void createFilter() {
        // Compares the country resource with each known country name. An unmatched value leaves
        // every Filters entry null, so no selected brand toggle can match a store.
        if (context.getString(R.string.store_filter_type).equals(context.getString(R.string.mobile___greece))) {
            Filters[FILTER_POS_AB] = FILTER_AB;
            Filters[FILTER_POS_AB_CITY] = FILTER_AB_CITY;
            Filters[FILTER_POS_AB_FOOD_MARK] = FILTER_AB_FOOD_MARK;
            Filters[FILTER_POS_CASH_CARRY] = FILTER_ENA_FOOD_CC;
            Filters[FILTER_POS_SHOPNGO] = FILTER_SHOPNGO;

        } else if (context.getString(R.string.store_filter_type).equals(context.getString(R.string.mobile___belgium))) {
            Filters[FILTER_POS_DELHAIZE_SUPERMARKET] = FILTER_DELHAIZE_SUPERMARKET;
            Filters[FILTER_POS_AD_DELHAIZE] = FILTER_AD_DELHAIZE;
            Filters[FILTER_POS_PROXY_DELHAIZE] = FILTER_PROXY_DELHAIZE;
            Filters[FILTER_POS_CITY_DELHAIZE] = FILTER_CITY_DELHAIZE;
            Filters[FILTER_POS_SHOPNGO] = FILTER_SHOPNGO;
            Filters[FILTER_POS_TOMNCO] = FILTER_TOMNCO;


        } else if (context.getString(R.string.store_filter_type).equals(context.getString(R.string.mobile___serbia))) {
            Filters[FILTER_POS_MAXI] = FILTER_MAXI;
            Filters[FILTER_POS_SHOPNGO_SERBIA] = FILTER_SHOPNGO;
        } else if (context.getString(R.string.store_filter_type).equals(context.getString(R.string.mobile___romania))) {
            Filters[FILTER_POS_GUSTURI_ROMANESTI] = FILTER_GUSTURI_ROMANESTI;
            Filters[FILTER_POS_MEGA_IMAGE_CONCEPT_STORE] = FILTER_MEGA_IMAGE_CONCEPT_STORE;
            Filters[FILTER_POS_MEGA_IMAGE] = FILTER_MEGA_IMAGE;
            Filters[FILTER_POS_MEGA_SHOPNGO] = FILTER_SHOPNGO;
        }
    }
 

    public Pagination getPagination() {
        return storePagination;
    }
    

    /**
     * Returns null for slots 0 and 1 and for positions the current country does not use.
     */
    public String getFilterName(int position){
        return Filters[position];
    }

    /**
     * Example: search "milk", online items with items[0] true, page 2 gives
     * "<end_point_get_stores>?queryString=milk&currentOpen=true&pageNo=2&pageSize=10000". With
     * nothing set the result is "?pageNo=0&pageSize=10000".
     */
    private void buildUrl() {
        // The first parameter is joined with '?' and later ones with '&'; hasParameter tracks
        // which separator comes next.
        StringBuilder urlBuilder = new StringBuilder(context.getString(R.string.end_point_get_stores));
        boolean hasParameter = false;
        if (searchTerm != null && !searchTerm.isEmpty()) {
            hasParameter = true;
            urlBuilder.append('?');
            urlBuilder.append("queryString");
            urlBuilder.append('=');
            urlBuilder.append(NetworkRequest.urlEncode(searchTerm));
        }
        if (items != null) {
            // Layout test shared with the other filter methods. Only the online layout has a
            // "currently open" toggle to send.
            boolean onlineStore = (items.length > context.getResources().getInteger(R.integer.store_filter_offline_number)) ? true : false;

            if (onlineStore && items[FILTER_POS_CURRENTLY_OPEN]) {
                if (!hasParameter) {
                    hasParameter = true;
                    urlBuilder.append('?');
                } else
                    urlBuilder.append('&');


                urlBuilder.append("currentOpen");
                urlBuilder.append('=');
                urlBuilder.append(true);
            }
            // isOpenOnSunday applies its own layout shift, so Sunday is sent in either layout.
            // Brand toggles and onlyCollection never reach the URL.
            if (isOpenOnSunday()) {
                if (!hasParameter) {
                    hasParameter = true;
                    urlBuilder.append('?');
                } else
                    urlBuilder.append('&');

                urlBuilder.append("openSunday");
                urlBuilder.append('=');
                urlBuilder.append(true);
            }


        }
        // A separator is always appended here because the pagination parameters always follow.
        if (!hasParameter) {
            urlBuilder.append('?');
        } else
            urlBuilder.append('&');


        if (storePagination != null) {
            urlBuilder.append("pageNo=");
            urlBuilder.append(storePagination.getCurrentPage());
            urlBuilder.append('&');
        } else {
            urlBuilder.append("pageNo=0");
            urlBuilder.append('&');
        }

        // The page size is the same for every query.
        urlBuilder.append("pageSize=10000");

        url = urlBuilder.toString();
        Log.d(TAG, "URL - " + url);
    }

    public String getUrl() {
        // Rebuilds first, so changes from setters and incrementPage since the last build are
        // included.
        buildUrl();
        return url;
    }

    /**
     * True when any brand toggle is set, scanning from index 2 (online layout) or index 1 (offline
     * layout) to the end. False for null toggles.
     */
    public boolean hasEnabledStoreFilters() {
        boolean ret = false;
        if (this.items != null) {
            int numItemsToCheck = items.length;
            boolean onlineStore = (items.length > context.getResources().getInteger(R.integer.store_filter_offline_number)) ? true : false;
            int offset = onlineStore ? 0 : 1;

            if (items != null) {
                for (int i = 2 - offset; i < numItemsToCheck; i++) {
                    if (items[i]) {
                        ret = true;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    public boolean isOpenOnSunday() {
        boolean ret = false;
        if (this.items != null) {
            boolean onlineStore = (items.length > context.getResources().getInteger(R.integer.store_filter_offline_number)) ? true : false;
            int offset = onlineStore ? 0 : 1;
            // Reads items[1] in the online layout or items[0] in the offline one.
            ret = items[FILTER_POS_OPEN_ON_SUNDAY - offset];
        }

        return ret;
    }

    public boolean shouldSearchOnNetwork() {
        // Example: a search for "milk" with a connection gives true. An empty search with a
        // full-length array whose item 0 is set also gives true, because the second branch does
        // not check connectivity.
        return (NetworkRequest.hasNetworkConnection(storeModel.getContext()) && searchTerm != null && !searchTerm.trim().isEmpty())
                || (items != null && items.length == TotalFilters && items[0]); //FILTER_POS_CURRENTLY_OPEN
    }

    /**
     * Sends the query to the web service
     */
    public void start() {
        // Rebuilds the URL, then asks StoreModel for the list with silent mode, offline-only
        // results and table refresh all off.
        buildUrl();
        boolean silentMode = false;
        boolean onlyOfflineResults = false;
        boolean refreshTable = false;
        storeModel.getStoreList(this, silentMode, onlyOfflineResults, refreshTable);
    }

    /**
     * A null store or store type never matches. With no toggles, or no brand toggle set, every
     * typed store matches. Otherwise the store matches when its type equals Filters[i] for a
     * selected i, or Filters[i + 1] in the offline layout.
     */
    public boolean isStorePartOfFilter(Store store) {
        boolean ret = true;
        if (store != null && store.getGroceryStoreType() != null) {
            String storeType = store.getGroceryStoreType();
            if (items == null || areAllGroceryTypeUnselected()) {
                ret = true;
            } else {
                ret = false;
                // Offset 0 in the online layout and 1 in the offline one, so toggle i reads
                // Filters[i + offset].
                int offset = (items.length > context.getResources().getInteger(R.integer.store_filter_offline_number)) ? 0 : 1;
                // In the online layout the loop also visits index 1, but Filters[1] is never set, so
                // a selected Sunday toggle matches no store type.
                for (int i = items.length - 1; i > FILTER_POS_CURRENTLY_OPEN; i--) {
                    if (items[i]) {
                        String filterEnabled = Filters[i + offset];
                        // Each selected toggle overwrites ret, and the loop breaks on the first
                        // match, so the result is true when any selected brand matches. Example:
                        // Belgium, online layout, items[3] and items[7] set, and a store whose
                        // type equals Filters[7]; the match happens at i = 7 and the loop stops.
                        ret = storeType.equals(filterEnabled);
                        if (ret) {
                            break;

                        }
                    }
                }
            }


        } else
            ret = false;
        return ret;
    }

    /**
     * Check if all the items from the filter are not selected
     * @return boolean
     */
    private boolean areAllGroceryTypeUnselected(){
        boolean returningValue = true;
        int listLength = items.length;
        int countOfIteration=0;
        int offset = (listLength > context.getResources().getInteger(R.integer.store_filter_offline_number)) ? 0 : 1;
        // Scans from the last toggle down to the first brand toggle (index 2 online, index 1
        // offline) and returns false at the first set one. For example, an online array of length
        // 8 checks indexes 7 down to 2.
        for (int i = listLength - 1; i >= FIRST_GENERAL_FILTERS_FOR_ALL_COUNTRIES - offset; i--) {
            if(items[i]){
                returningValue = false;
                break;
            }else {
                countOfIteration++;
                // The scan also stops after as many unset toggles as Filters has entries, so an
                // array longer than Filters has only its top Filters.length entries checked.
                if(countOfIteration==Filters.length){
                    //stop search no other item exists
                    break;

                }
            }
        }
        return returningValue;
    }
}
