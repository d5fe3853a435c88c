/*
 * Backs a store list view with three row types: section headers, store detail rows and a loading
 * footer. setStores splits a loaded StoreList into favourites (stores whose code matches the
 * passed favourites) and the remaining stores. getCount, getItemViewType and getItem all map
 * positions over the same layout: header, favourites, header, other stores, then a footer when
 * there are more pages. When the request query asks for collection-only stores, rows for stores
 * that do not allow collection are dropped, so positions are counted over collectable stores only.
 * Toggling a favourite moves a store between the two lists and saves the change through
 * StoreModel. Binding the footer asks StoreModel for the next page, and row or button clicks go to
 * the registered SelectStoreClickListener.
 */
package com.jalvirix.delhaize.common.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.models.StoreModel;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.StoreListRequestQuery;
import com.jalvirix.delhaize.common.network.api.model.store.Pagination;
import com.jalvirix.delhaize.common.network.api.model.store.Store;
import com.jalvirix.delhaize.common.network.api.model.store.StoreAddress;
import com.jalvirix.delhaize.common.network.api.model.store.StoreList;
import com.jalvirix.delhaize.common.network.api.model.user.Region;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The adapter is also the click listener for each detail row's root view; onClick finds the row's
 * position through the view holder stored in the row's tag.
 */
public class StoreListAdapter extends BaseAdapter implements View.OnClickListener {

    private static final String TAG = StoreListAdapter.class.getSimpleName();


    /**
     * Row view types returned by getItemViewType. ListView requires them to lie in 0 to
     * getViewTypeCount()-1, which is why TOTAL_LIST_ITEM_TYPES is 3.
     */
    private static final int STORE_HEADER = 0;
    private static final int STORE_DETAILS = 1;
    private static final int STORE_FOOTER = 2;
    private static final int TOTAL_LIST_ITEM_TYPES = 3;
    private final Context context;

    /**
     * Favourites are shown first, under their own header, and sortedStores holds every other store
     * in the current list. setStores, moveToFavourite and removeFromFavourite move a store from
     * one list to the other instead of copying it, so a store sits in only one of them.
     */
    private final List<Store> favouriteStores;
    private final List<Store> sortedStores;
    /**
     * This unit suffix is appended to distance text. It is static, so every instance uses the
     * value the most recent constructor read.
     */
    private static String distancePostfix;
    /**
     * This is the last list passed to setStores. Its pagination decides whether there is a footer
     * row and which page comes next.
     */
    private StoreList storeList;
    /**
     * This holds the list whose next page has already been requested. It is compared by reference,
     * so each new list from setStores allows exactly one fetch.
     */
    private StoreList pageRequestedFor;
    private SelectStoreClickListener selectStoreClickListener;
    private StoreListRequestQuery storeListRequestQuery;
    private final boolean isTablet;
    private UserModel userModel;

    /**
     * Both store lists start empty. Until setStores runs, getCount is 1 (just the A-Z header),
     * because listType is not the favourite pick-up type.
     */
    public StoreListAdapter(final Context context) {
        this.context = context;
        initUserModel();
        distancePostfix = context.getResources().getString(R.string.mobile___sl___km);
        this.favouriteStores = new ArrayList<Store>();
        this.sortedStores = new ArrayList<Store>();
        this.isTablet = context.getResources().getBoolean(R.bool.is_tablet);
    }

    private void initUserModel() {
        userModel = ((BaseDelhaizeApplication)context.getApplicationContext()).getModel(UserModel.class);
    }

    /**
     * The value -1 matches none of the LIST_TYPE constants, so before setStores the button
     * visibility rules in setPickupFavouriteButtonsVisibility leave the buttons unchanged when
     * pick-up stores are enabled.
     */
    private int listType = -1;
    public static final int LIST_TYPE_BOOK_A_SLOT = 0;
    public static final int LIST_TYPE_STORE_FINDER = 1;
    public static final int LIST_TYPE_FAVOURITE_PICK_UP = 2;

    public void setSelectStoreClickListener(final SelectStoreClickListener selectStoreClickListener) {
        this.selectStoreClickListener = selectStoreClickListener;
    }

    /**
     * Replaces all data: it clears both lists, rebuilds them from stores, and notifies the view.
     * Passing null stores leaves both lists empty.
     */
    public void setStores(final StoreList stores, final List<Store> newFavourites, final int listType, final StoreListRequestQuery storeListRequestQuery) {
        this.listType = listType;
        this.storeListRequestQuery = storeListRequestQuery;
        this.storeList = stores;
        favouriteStores.clear();
        sortedStores.clear();
        // storeList must be assigned first, because filterFavStores reads the field and not the
        // stores parameter.
        final List<Store> list = filterFavStores(newFavourites);
        if (stores != null) {
            populateStores(stores.getStoreList(), list);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Keeps the entries of the current list whose code appears among the given favourites, so
     * favourites become this list's own Store objects in this list's order. Example: list codes
     * [A, B, C] with favourites [C, X] gives [C]. X is dropped because it is not in this list.
     */
    private List<Store> filterFavStores(List<Store> oldFavourites) {
        List<Store> newFav = new ArrayList<>();
        if (storeList != null && storeList.getStoreList() != null && oldFavourites != null) {
            List<Store> tStores = storeList.getStoreList();
            for (Store s : tStores) {
                if (containsCode(oldFavourites, s.getCode())) {
                    newFav.add(s);
                }
            }
        }
        return newFav;
    }

    /**
     * Adds the favourites, then puts every non-null store whose code is not a favourite into
     * sortedStores.
     */
    private void populateStores(final List<Store> storeList, final List<Store> newFavourites) {
        if (newFavourites != null) {
            favouriteStores.addAll(newFavourites);
        }
        if (storeList != null) {
            for (final Store store : storeList) {
                if (store != null && !containsCode(favouriteStores, store.getCode())) {
                    sortedStores.add(store);
                } else if (store != null) {
                    Log.d(TAG, "favouriteStores contains " + store.getDescription());
                }
            }
        }
        Log.d(TAG, "sortedStores size: " + sortedStores.size());
    }

    /**
     * Matches by store code only. A null code or a null list gives false, and entries with a null
     * code never match.
     */
    private boolean containsCode(List<Store> favStores, String code) {
        boolean result = false;
        if (code != null && favStores != null) {
            for (Store s : favStores) {
                if (s != null && s.getCode() != null && s.getCode().equals(code)) {
                    result = true;
                    break;
                }
            }
        }
        return result;

    }

    /**
     * Counts a header plus its rows for each section that is present. Example: 2 favourites, 5
     * others, 3 pages, not collection-only gives (2+1) + (5+1) + 1 footer = 10. The other-stores
     * header is counted even when that list is empty. In the favourite pick-up list there is no
     * other-stores section.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (this.favouriteStores.size() > 0) {
            count += this.favouriteStores.size() + 1;
        }
        if(listType != LIST_TYPE_FAVOURITE_PICK_UP) {
            count += this.sortedStores.size() + 1;
        }

        //if is paginated
        if (storeList != null && storeList.getPagination() != null && isPaginated()) {
            ++count;
        }
        // Example: 2 favourites (1 collectable) and 5 others (3 collectable), one page: 9 - (1 +
        // 2) = 6 rows, which are a header, 1 favourite, a header and 3 stores.
        if(storeListRequestQuery != null && storeListRequestQuery.isOnlyCollection()) {
            count -= storeCountWithUnavailableCollection();
        }
        return count;
    }

    /**
     * Counts the rows to remove in collection-only mode: one per favourite or other store that
     * does not allow collection, plus one more when no favourite allows collection, because the
     * favourites header then goes too. The other-stores header is never removed here.
     */
    private int storeCountWithUnavailableCollection() {
        int result = 0;
        if (this.favouriteStores.size() > 0) {
            for (Store s : this.favouriteStores) {
                if (!s.isAllowCollection()) {
                    result++;
                }
            }
            if (this.favouriteStores.size() == result) {
                result++;
            }
        }
        if(listType != LIST_TYPE_FAVOURITE_PICK_UP) {
            if (this.sortedStores.size() > 0) {
                for (Store s : this.sortedStores) {
                    if (!s.isAllowCollection()) {
                        result++;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns null for header and footer positions, so callers that dereference the result must
     * only pass detail-row positions.
     */
    @Override
    public Store getItem(final int position) {
        Store store = null;
        if (position != 0) {
            if(storeListRequestQuery != null && storeListRequestQuery.isOnlyCollection()) {
                // Leaves store null for the favourites header (at collectable-favourites count +
                // 1, when there are collectable favourites) and for the footer row when there is
                // more than one page.
                if ((favouriteStores.isEmpty() || position != favouriteStoresSizeCollectionOnly() + 1 || favouriteStoresSizeCollectionOnly() == 0)
                        && (storeList.getPagination() == null || storeList.getPagination().getTotalPages() <= 1 || position != getCount() - 1)) {
                    // With no collectable favourites, there is only the header at 0 before the
                    // other stores, so index = position - 1.
                    if (favouriteStoresSizeCollectionOnly() == 0) {
                        store = getTheNthStoreAmongAvailableOnly(sortedStores, position - 1);
                    } else if (position <= favouriteStoresSizeCollectionOnly()) {
                        store = getTheNthStoreAmongAvailableOnly(favouriteStores, position - 1);
                    } else {
                        // Skips the favourites header, the collectable favourites and the top
                        // header. Example: 1 collectable favourite, position 3 gives the
                        // collectable other store at index 0.
                        store = getTheNthStoreAmongAvailableOnly(sortedStores, position - 2 - favouriteStoresSizeCollectionOnly());
                    }
                }
            } else if ((favouriteStores.isEmpty() || position != favouriteStores.size() + 1) && (!isPaginated() || position != getCount() - 1)) {
                if(listType == LIST_TYPE_FAVOURITE_PICK_UP || favouriteStores.size() != 0) {
                    if (position <= favouriteStores.size()) {
                        store = favouriteStores.get(position - 1);
                    } else {
                        // The favourite pick-up list has no other-stores section, so positions
                        // past the favourites map to no store.
                        if(listType == LIST_TYPE_FAVOURITE_PICK_UP){
                            store = null;
                        }else {
                            // Example: 2 favourites, position 4 gives index 4 - 2 - 2 = 0, the
                            // first other store.
                            store = sortedStores.get(position - 2 - favouriteStores.size());
                        }
                    }
                }else {
                    store = sortedStores.get(position - 1);
                }
            }
        }
        return store;
    }

    /**
     * Returns the store that is collectable store number i, counting from zero. Example: [A no, B
     * yes, C no, D yes] with i = 1: count goes -1, 0, 0, 1, so D is returned.
     */
    private Store getTheNthStoreAmongAvailableOnly(List<Store> sortedStores, int i) {
        int count = -1;
        for (Store store : sortedStores) {
            if (store.isAllowCollection()) {
                count++;
            }
            if (count == i) {
                return store;
            }
        }
        // When there are fewer than i+1 collectable stores, the last store is returned whether or
        // not it is collectable. An empty list throws IndexOutOfBoundsException.
        return sortedStores.get(sortedStores.size() - 1);
    }

    private int favouriteStoresSizeCollectionOnly() {
        int result = 0;
        if (this.favouriteStores == null || this.favouriteStores.size() == 0) {
            result = 0;
        } else {
            for (Store s : this.favouriteStores) {
                if (s.isAllowCollection()) {
                    result++;
                }
            }
        }
        return result;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TOTAL_LIST_ITEM_TYPES;
    }

    /**
     * Must agree with getCount and getItem. In collection-only mode, position 0 is checked before
     * the footer, while the other branch checks the footer first. Any other position is a detail
     * row.
     */
    @Override
    public int getItemViewType(final int position) {

        int returnval = STORE_DETAILS;

        if(storeListRequestQuery != null && storeListRequestQuery.isOnlyCollection()) {
            if (position == 0) {
                returnval = STORE_HEADER;
            } else if (isPaginated() && position == getCount() - 1) {
                returnval = STORE_FOOTER;
            } else if(favStoresSizeOnlyCollection() == 0){
                returnval = STORE_DETAILS;
            }else if (position == favStoresSizeOnlyCollection() + 1) {
                returnval = STORE_HEADER;
            }
        }
        else if (isPaginated() && position == getCount() - 1) {
            returnval = STORE_FOOTER;
        } else if (position == 0){
            returnval = STORE_HEADER;
        } else if (favouriteStores.size() != 0 &&  position == favouriteStores.size() + 1) {
            returnval = STORE_HEADER;
        }
        return returnval;
    }

    /**
     * Gives the same count as favouriteStoresSizeCollectionOnly: the number of favourites that
     * allow collection.
     */
    private int favStoresSizeOnlyCollection() {
        int result = 0;
        if(favouriteStores.size() == 0){
            result = 0;
        }else {
            for (Store s : this.favouriteStores) {
                if (s.isAllowCollection()) {
                    result++;
                }
            }
        }
        return result;
    }

    /**
     * Picks the builder by view type. Only footer and detail rows reuse convertView.
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = null;
        final int type = getItemViewType(position);

        if (type == STORE_HEADER) {
            view = getStoreHeaderListItem(position, convertView, parent);
        } else if (type == STORE_FOOTER) {
            view = getStoreFooterListItem(position, convertView, parent);
        } else if (type == STORE_DETAILS) {
            view = getStoreDetailListItem(position, convertView, parent);
        }

        return view;
    }

    /**
     * A single page, or no pagination data, means there is no footer row.
     */
    private boolean isPaginated() {
        return storeList != null && storeList.getPagination() != null
                && storeList.getPagination().getTotalPages() > 1;
    }

    /**
     * Toggles by store code. A store already in the favourites is moved back to the other stores;
     * otherwise it is moved into the favourites. A null store is ignored.
     */
    public void manageFavourites(Store store) {
        Log.d(TAG, "manageFavourites");
        if (store != null) {
            if (containsCode(favouriteStores, store.getCode())) {
                Log.d(TAG, "favouriteStores contains " + store.getDescription());
                removeFromFavourite(store);
            } else {
                Log.d(TAG, "favouriteStores not contains " + store.getDescription());
                moveToFavourite(store);
            }
        }
    }

    /**
     * The store is re-inserted and the other-stores list is re-sorted. It is sorted by name when
     * StoreModel has no current location, and by distance otherwise, so the store lands in order
     * instead of at the end.
     */
    private void removeFromFavourite(Store store) {
        Log.d(TAG, "removeFromFavourite " + store.getCode());
        sortedStores.add(store);
        favouriteStores.remove(store);
        StoreModel storeModel = ((BaseDelhaizeApplication)context.getApplicationContext()).getModel(StoreModel.class);
        storeModel.removeStoreFromFavourites(store.getCode());

        if (storeModel.isCurrentLocationNull()) {
            Collections.sort(sortedStores, Store.StoreNameComparator);
        } else {
            Collections.sort(sortedStores, Store.StoreDistanceComparator);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Mirrors removeFromFavourite: the store is persisted as a favourite and the favourites list
     * is re-sorted, by name without a current location and by distance with one.
     */
    private void moveToFavourite(Store store) {
        Log.d(TAG, "moveToFavourite " + store.getCode());
        favouriteStores.add(store);
        sortedStores.remove(store);
        StoreModel storeModel = ((BaseDelhaizeApplication)context.getApplicationContext()).getModel(StoreModel.class);
        storeModel.addStoreToFavourites(store.getCode());
        StoreModel model = ((BaseDelhaizeApplication)context.getApplicationContext()).getModel(StoreModel.class);

        if (model.isCurrentLocationNull()) {
            Collections.sort(favouriteStores, Store.StoreNameComparator);
        } else {
            Collections.sort(favouriteStores, Store.StoreDistanceComparator);
        }
        this.notifyDataSetChanged();
    }


    /**
     * Header rows always inflate a new view and ignore convertView. Position 0 gets the favourites
     * header only when a favourites section is shown. Every other header, and position 0 without
     * favourites, gets the A-Z header.
     */
    private View getStoreHeaderListItem(final int position, final View convertView, final ViewGroup parent) {
        View view = null;
        // In collection-only mode, favourites that are all non-collectable count as no favourites,
        // because getItemViewType then has only the header at 0.
        if (favouriteStores.size() == 0 || (favouriteStoresSizeCollectionOnly() == 0 && storeListRequestQuery.isOnlyCollection())) {
            view = getAZStores(listType, storeListRequestQuery);
        } else {
            if (position == 0) {
                view = View.inflate(context, R.layout.list_item_favourite_stores_header, null);
            } else {
                view = getAZStores(listType, storeListRequestQuery);
            }
        }
        ((BaseDelhaizeApplication)context.getApplicationContext()).getFontManager().setFont(view);
        return view;
    }

    /**
     * The section type comes from the listType field, and storeSectionType is not read. On a
     * phone, book-a-slot lists show the sub text.
     */
    private View getAZStores(final int storeSectionType, final StoreListRequestQuery storeListRequestQuery) {
        final View view = View.inflate(context, R.layout.list_item_az_stores_header, null);
        if (listType == LIST_TYPE_BOOK_A_SLOT) {
            if (!isTablet) {
                view.findViewById(R.id.az_stores_header_sub_text_view).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.az_stores_header_text_view).setVisibility(View.GONE);
            }
        }
        // This decides the final visibility of the main header text in every list type. It is
        // visible only when there is a query and that query does not search on the network.
        if (storeListRequestQuery != null && !storeListRequestQuery.shouldSearchOnNetwork()) {
            view.findViewById(R.id.az_stores_header_text_view).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.az_stores_header_text_view).setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Binding the footer is what loads more stores. The first bind for each loaded list while pages
     * remain increments the query's page and starts a request. Pages are zero-based: with 3 pages, current page 1
     * fetches and current page 2 hides the footer.
     */
    private View getStoreFooterListItem(final int position, View convertView, final ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_item_loading_footer, null);
        }

        final Pagination pagination = storeList.getPagination();
        if (pagination.getCurrentPage() < pagination.getTotalPages() - 1) {

            // This triggers only for the first footer bind of a given list. setStores must pass a
            // new StoreList object for the next page to be fetched.
            if (pageRequestedFor != storeList) {
                pageRequestedFor = storeList;
                final StoreModel model = ((BaseDelhaizeApplication)context.getApplicationContext()).getModel(StoreModel.class);
                int page = storeListRequestQuery.incrementPage();
                Log.d(TAG, "About to fetch store page..." + page);
                model.getStoreList(storeListRequestQuery, false, false, false);
            }
            convertView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the footer row's space in the layout while hiding the loading view.
            convertView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Uses the view holder pattern, so a recycled row keeps its view references and only its data
     * and listeners are rebound.
     */
    private View getStoreDetailListItem(final int position, View convertView, final ViewGroup parent) {

        StoreViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new StoreViewHolder();

            convertView = View.inflate(context, R.layout.list_item_store_detail_list_relative,
                    null);

            viewHolder.storeNameTextView = (TextView) convertView.findViewById(R.id.store_name_title);
            viewHolder.storeAddr1TextView = (TextView) convertView.findViewById(R.id.store_address1_title);
            viewHolder.storeAddr2TextView = (TextView) convertView.findViewById(R.id.store_address2_title);
            viewHolder.storeDistanceTextView = (TextView) convertView.findViewById(R.id.store_distance);
            viewHolder.selectAsPickupStore = (Button) convertView.findViewById(R.id.btn_select_as_pickup_store);
            viewHolder.selectAsFavourite = (Button) convertView.findViewById(R.id.list_item_select_favourite);
            viewHolder.position = position;

            ((BaseDelhaizeApplication)context.getApplicationContext()).getFontManager().setFont(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (StoreViewHolder) convertView.getTag();
            // The holder position is refreshed on reuse because onClick reads it to find which row
            // was tapped.
            viewHolder.selectAsPickupStore.setTag(position);
            viewHolder.position = position;
        }

        // Both button listeners are recreated on each bind so that they capture this bind's
        // position and not the one the recycled view had before.
        viewHolder.selectAsPickupStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickupButtonPressed(position);
            }
        });

        viewHolder.selectAsFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick position = " + position);
                manageFavourites(getItem(position));
            }
        });
        setPickupFavouriteButtonsVisibility(position, viewHolder, parent);


        // Root clicks go to this adapter's onClick, which acts only when the clicked view's id is
        // the store-finder root id.
        convertView.setOnClickListener(this);

        // getItem returns a store for every position getItemViewType marks as a detail row.
        final Store store = getItem(position);

        viewHolder.storeNameTextView.setText(store.getDescription());

        // set the distance text and visibility of this view
        String distance = store.getDistance();

        setDistanceTextAndVisibility(viewHolder, distance);

        StoreAddress address = store.getAddress();
        if (address != null) {

            String addr1 = store.getAddress().getLine1();
            String addr2 = store.getAddress().getLine2();
            // Shown as "line1, line2". When line2 is null, line1 is shown alone. When line1 is
            // null, line2 is shown alone.
            if (addr1 != null && addr2 != null) {
                viewHolder.storeAddr1TextView.setText(addr1 + ", " + addr2);
            }
            if (addr2 == null) {
                viewHolder.storeAddr1TextView.setText(addr1);
            }
            if (addr1 == null && addr2 != null) {
                viewHolder.storeAddr1TextView.setText(addr2);
            }

            String region = null;
            // Depending on the module setting, the second address line starts with the region name
            // or with the postal code.
            if(DelhaizeModule.hasAddressRegionAndCityFields(BaseDelhaizeApplication.getInstance())) {
                Region r = address.getRegion();
                if (r != null) {
                    region = r.getName();
                }
            } else {
                region = address.getPostalCode();
            }


            String city = store.getAddress().getTown();
            if (city != null) {
                // An empty or null region adds no prefix. Example: region "1000" and town "Town"
                // give "1000 Town". With no town, the region is shown alone, and with neither the
                // line is blank.
                String addr3 = TextUtils.isEmpty(region) ? "" : region + " ";
                addr3 += city;
                viewHolder.storeAddr2TextView.setText(addr3);
            } else if (region != null) {
                viewHolder.storeAddr2TextView.setText(region);
            } else {
                viewHolder.storeAddr2TextView.setText("");
            }
        } else {
            viewHolder.storeAddr1TextView.setText("");
            viewHolder.storeAddr2TextView.setText("");
        }
        // Rows above the other-stores header are favourites, so their button offers removal. In
        // collection-only mode, the favourites section length is the collectable count.
        if (!storeListRequestQuery.isOnlyCollection()) {
            if (position <= favouriteStores.size()) {
                removeFromFavouriteLayout(viewHolder.selectAsFavourite);
            } else {
                makeFavouriteLayout(viewHolder.selectAsFavourite);
            }
        } else {
            if (position <= favouriteStoresSizeCollectionOnly()) {
                removeFromFavouriteLayout(viewHolder.selectAsFavourite);
            } else {
                makeFavouriteLayout(viewHolder.selectAsFavourite);
            }
        }


        return convertView;
    }

    /**
     * When pick-up stores are enabled, the list type decides the buttons: store finder shows both,
     * favourite pick-up hides the pick-up button, and book a slot hides the favourite button.
     * Otherwise only the favourite button is shown. The pick-up button shows only for stores that
     * allow collection, and the favourite button only for a logged-in user.
     */
    private void setPickupFavouriteButtonsVisibility(int position, StoreViewHolder viewHolder, ViewGroup parent) {
        if( DelhaizeModule.hasPickUpStore(parent.getContext())) {
            if (listType == LIST_TYPE_STORE_FINDER) {
                setSelectAsPickupStoreButtonVisibility(getItem(position), viewHolder);
                setSelectAsFavouriteVisibility(viewHolder);
            } else if (listType == LIST_TYPE_FAVOURITE_PICK_UP) {
                setSelectAsFavouriteVisibility(viewHolder);
                viewHolder.selectAsPickupStore.setVisibility(View.INVISIBLE);
            } else if (listType == LIST_TYPE_BOOK_A_SLOT) {
                setSelectAsPickupStoreButtonVisibility(getItem(position), viewHolder);
                viewHolder.selectAsFavourite.setVisibility(View.INVISIBLE);
            }
        } else {
            setSelectAsFavouriteVisibility(viewHolder);
            viewHolder.selectAsPickupStore.setVisibility(View.INVISIBLE);
        }
    }

    private void setSelectAsPickupStoreButtonVisibility(Store store, StoreViewHolder viewHolder) {
        if (store.isAllowCollection()) {
            viewHolder.selectAsPickupStore.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectAsPickupStore.setVisibility(View.INVISIBLE);
        }
    }

    private void setSelectAsFavouriteVisibility(StoreViewHolder viewHolder) {
        // GONE removes the favourite button from the layout, while the pick-up button is only made
        // INVISIBLE and keeps its space.
        if (!userModel.isLoggedIn()) {
            viewHolder.selectAsFavourite.setVisibility(View.GONE);
        } else {
            viewHolder.selectAsFavourite.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null, "0" and "0.0" count as having no distance. Example: "2.5" is shown as "2.5" followed
     * by the unit suffix.
     */
    private void setDistanceTextAndVisibility(StoreViewHolder viewHolder, String distance) {
        if (distance != null && !distance.equals("0") && !distance.equals("0.0")) {
            viewHolder.storeDistanceTextView.setText(distance + distancePostfix);
            viewHolder.storeDistanceTextView.setVisibility(View.VISIBLE);
        } else {
            if (isTablet) {
                // hide the distance text view, but still take up space (including text top margin)
                viewHolder.storeDistanceTextView.setVisibility(View.INVISIBLE);
            } else {
                // On phones the distance view is removed from the layout entirely.
                viewHolder.storeDistanceTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unselected state plus the add text marks a store that is not a favourite.
     * removeFromFavouriteLayout sets the opposite state.
     */
    private void makeFavouriteLayout(Button selectAsFavourite) {
        selectAsFavourite.setSelected(false);
        selectAsFavourite.setText(R.string.mobile___bookslot___storefavourite1);
    }

    private void removeFromFavouriteLayout(Button selectAsFavourite) {
        selectAsFavourite.setSelected(true);
        selectAsFavourite.setText(R.string.mobile___account___profile___favouritepickupstore___remove);
    }

    /**
     * Only detail-row roots are registered, and the id check confirms the view is the store-finder
     * root before its tag is read as a StoreViewHolder.
     */
    @Override
    public void onClick(final View view) {
        final int id = view.getId();
        if (id == R.id.store_finder_item_root) {
            final StoreViewHolder viewHolder = (StoreViewHolder) view.getTag();
            final int position = viewHolder.position;
            storeItemSelected(position);

        }
    }

    private void pickupButtonPressed(final int position) {
        if (this.selectStoreClickListener != null) {
            this.selectStoreClickListener.pickUpStoreSelected(getItem(position));
        }
    }

    /**
     * Tells the listener which store was tapped and whether its code is currently a favourite.
     * Nothing happens without a listener.
     */
    private void storeItemSelected(final int position) {
        if (this.selectStoreClickListener != null) {
            this.selectStoreClickListener.storeItemSelected(getItem(position), containsCode(favouriteStores, getItem(position).getCode()));
        }
    }

    /**
     * Cached in each detail row's tag. The position field is the last position bound to the row
     * and is read by onClick.
     */
    private static class StoreViewHolder {
        TextView storeNameTextView;
        TextView storeAddr1TextView;
        TextView storeAddr2TextView;
        TextView storeDistanceTextView;
        Button selectAsPickupStore;
        Button selectAsFavourite;
        int position;
    }

    /**
     * This adapter calls pickUpStoreSelected for the pick-up button and storeItemSelected for row
     * taps.
     */
    public interface SelectStoreClickListener {
        void pickUpStoreSelected(Store store);

        void storeItemSelected(Store store, boolean isFavourite);

        void selectAsFavouriteClicked(String code);

        void onRemoveFromFavouritesClicked(String code);
    }

    public void setFilter(int filter) {
        Log.d(TAG, "selected filter: " + filter);
    }

    public void onFilterSelected(int position) {
        Log.d(TAG, "position from adapter: " + position);
    }
}
