/*
 * Keeps one shared store-list state and publishes every change as a NotifyStoreListChangeEvent on
 * the bus. A local list is sorted and then filtered by a text constraint through an
 * android.widget.Filter, which matches on the worker thread and publishes on the main thread. A
 * server list replaces the current list directly. setLocalStoreList must run before any
 * filterStore call, because matching reads mLocalStoreList and publishing needs mFilterStoresList.
 * Filtered results also update mLastPosition, which callers read back through getLastPosition.
 */
package com.jalvirix.delhaize.common.store;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.widget.Filter;

import com.google.android.gms.maps.model.LatLng;
import com.jalvirix.delhaize.common.network.api.model.store.Store;
import com.jalvirix.delhaize.common.network.api.model.store.StoreList;
import com.jalvirix.delhaize.common.network.otto.BusProvider;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

public class StoreManager {

    private static StoreManager sSharedInstance;

    private final StoreFilter mFilter;

    /**
     * The last requested filter text, or null after recycle or resetFilterConstraint.
     * setLocalStoreList uses it to decide whether to re-run the filter.
     */
    private CharSequence mCurrentConstraint;

    /**
     * The list sent with every change event; it points at either the filtered list or the server
     * list.
     */
    private StoreList mCurrentStoreList;

    /**
     * Alphabetically sorted source list; performFiltering scans it on each filter run.
     */
    private StoreList mLocalStoreList;
    /**
     * Holder built from the local list's stores and pagination; publishResults swaps its store
     * list for the matches, and a null value makes publishResults do nothing.
     */
    private StoreList mFilterStoresList;
    private StoreList mServerStoreList;

    private LatLng mLastPosition = null;

    private StoreManager() {
        mFilter = new StoreFilter();
    }

    public static StoreManager getInstance() {
        if (sSharedInstance == null) {
            sSharedInstance = new StoreManager();
        }
        return sSharedInstance;
    }

    /**
     * Create the local store list
     *
     * @param storeList
     *            StoreList
     */
    public void setLocalStoreList(StoreList storeList) {
        // The source list is sorted before the filter holder is built, so unfiltered and filtered
        // results both keep alphabetical order.
        mLocalStoreList = storeList;
        mLocalStoreList.sortStoresAlphabetically();
        mFilterStoresList = new StoreList(storeList.getStoreList(), storeList.getPagination());

        // With a constraint still active, the new data is re-filtered and the event is posted
        // later from publishResults; otherwise the full list is posted at once, untracked.
        if (mCurrentConstraint != null) {
            filterStore(mCurrentConstraint);
        } else {
            mCurrentStoreList = mFilterStoresList;
            notifyStoreListChange(getConstraint(), false);
        }
    }

    public void setServerStoreList(StoreList storeList) {
        mServerStoreList = storeList;
        // Server results bypass filtering, and their event is the only one posted with tracking
        // enabled.
        mCurrentStoreList = mServerStoreList;
        notifyStoreListChange(getConstraint(), true);
    }

    public void filterStore(CharSequence constraint) {
        // The constraint is stored before filtering starts, so publishResults and saveLastPosition
        // read the same text through getConstraint.
        mCurrentConstraint = constraint;
        mFilter.filter(constraint);
    }

    public CharSequence getConstraint() {
        return mCurrentConstraint;
    }

    /**
     * Clears the constraint and the local, server and current lists; the filter holder and last
     * position are kept.
     */
    public void recycle() {
        mCurrentConstraint = null;
        mLocalStoreList = null;
        mServerStoreList = null;
        mCurrentStoreList = null;
    }

    public void resetFilterConstraint() {
        mCurrentConstraint = null;
    }

    public LatLng getLastPosition() {
        return mLastPosition;
    }

    public void setLastPosition(LatLng lastPos) {
        mLastPosition = lastPos;
    }

    private void notifyStoreListChange(CharSequence constraint, boolean shouldBeTracked) {
        // A null or empty constraint is sent as "" so listeners always get a non-null search term.
        String searchTerms = TextUtils.isEmpty(constraint) ? "" : constraint.toString();

        BusProvider.getInstance().post(new NotifyStoreListChangeEvent(mCurrentStoreList, searchTerms, shouldBeTracked));
    }

    private class StoreFilter extends Filter {

        @SuppressLint("DefaultLocale")
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            List<Store> filterStore = new ArrayList<Store>();
            // Keeps stores whose description, postal code or town contains the constraint, in the
            // local list's sorted order; an empty constraint matches every store.
            for (Store entry : mLocalStoreList.getStoreList()) {
                if (isStoreMatching(constraint, entry)) {
                    filterStore.add(entry);
                }
            }
            results.values = filterStore;
            results.count = filterStore.size();
            return results;
        }

        private boolean isStoreMatching(CharSequence constraint, Store entry) {
            // Description and town are lowercased and stripped of accents, so "Liège" becomes
            // "liege" and the query "lie" matches it.
            String description = (TextUtils.isEmpty(entry.getDescription())) ? "" : entry.getDescription().toLowerCase();

            description = removeDiacriticalMarks(description);

            String town = (TextUtils.isEmpty(entry.getAddress().getTown())) ? ""
                    : entry.getAddress().getTown().toLowerCase();

            town = removeDiacriticalMarks(town);

            String filterString = removeDiacriticalMarks(constraint.toString().toLowerCase());

            // The postal code is lowercased but keeps its accents, so it matches only by plain
            // substring, for example "10" inside "1000".
            String zipCode = (entry.getAddress().getPostalCode() == null) ? ""
                    : entry.getAddress().getPostalCode();

            if (description.contains(filterString) || zipCode.toLowerCase().contains(filterString)
                    || town.toLowerCase().contains(filterString)) {
                return true;
            } else {
                return false;
            }
        }

        private String removeDiacriticalMarks(String string) {
            // NFD splits an accented letter such as "é" into "e" plus a combining mark, and the
            // regex then deletes the mark.
            return Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread; the result is dropped when setLocalStoreList has never been
            // called.
            if (mFilterStoresList != null) {
                mFilterStoresList.setStoreList((List<Store>) results.values);
                mCurrentStoreList = mFilterStoresList;
                saveLastPosition();
                notifyStoreListChange(getConstraint(), false);
            }
        }

        /**
         * The position is first cleared and set again only when a non-empty search returned at
         * least one store, taking the first store's coordinates.
         */
        private void saveLastPosition() {
            mLastPosition = null;
            if (storesAvailableFromSearch()) {
                Store mStore = mCurrentStoreList.getStoreList().get(0);
                if (mStore != null) {
                    mLastPosition = new LatLng(Double.valueOf(mStore.getLatitude()),
                            Double.valueOf(mStore.getLongitude()));
                }
            }
        }

        private boolean storesAvailableFromSearch() {
            return mCurrentStoreList != null && mCurrentStoreList.getStoreList() != null
                    && !mCurrentStoreList.getStoreList().isEmpty() && !TextUtils.isEmpty(mCurrentConstraint);
        }
    }
}
