/*
 * Caches store records in a local SQLite "stores" table and turns rows back into Store,
 * StoreAddress and StoreList objects. Writes flatten each Store into ContentValues, with the
 * address spread over columns and opening hours and services stored as JSON text. Each store's
 * Region goes to the regions table through the shared RegionHelper. Reads build a WHERE clause of
 * "?" placeholders plus an argument list kept in the same order. getStores, getStoresById and
 * searchStores run that clause against the stores table left-joined to regions and map each row
 * through getStore, which reuses getStoreAddress; getStoreAddresses queries the stores table
 * alone. A schema upgrade re-seeds the data from preloaded JSON through the application's
 * StoreModel.
 */
package com.jalvirix.delhaize.common.cache.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.cache.db.DelhaizeDatabase;
import com.jalvirix.delhaize.common.models.StoreModel;
import com.jalvirix.delhaize.common.network.StoreListRequestQuery;
import com.jalvirix.delhaize.common.network.api.model.JsonFactory;
import com.jalvirix.delhaize.common.network.api.model.ModelFactory;
import com.jalvirix.delhaize.common.network.api.model.store.OpeningHours;
import com.jalvirix.delhaize.common.network.api.model.store.Store;
import com.jalvirix.delhaize.common.network.api.model.store.StoreAddress;
import com.jalvirix.delhaize.common.network.api.model.store.StoreList;
import com.jalvirix.delhaize.common.network.api.model.store.StoreService;
import com.jalvirix.delhaize.common.network.api.model.user.Region;
import com.jalvirix.delhaize.common.sharedprefs.StorePreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements getTableName, getCreateTableSql and upgradeTables for the stores table, and keeps one
 * RegionHelper on the same database for the region rows read and written alongside stores.
 */
public class StoreHelper extends DatabaseHelper {
    private static final String TAG = StoreHelper.class.getSimpleName();
    /**
     * Application context kept from the constructor; getStores' row mapping and upgradeTables use
     * it because neither receives a context from the caller at that point.
     */
    private final Context context;

    public static final String TABLE_NAME = "stores";
    /**
     * Selecting stores.name under the alias store_name before * lets getStore read the store's own
     * name by a label the joined columns cannot repeat. The LEFT JOIN keeps stores whose regionId
     * matches no region, with null region columns. The trailing space lets a WHERE clause be
     * appended directly.
     */
    public static final String QUERY_GET_ALL_STORES = "SELECT stores.name as store_name,* FROM stores LEFT JOIN regions ON stores.regionId = regions.isoCode ";

    /**
     * Booleans (favourite, allow_collection) are INTEGER 0/1, opening_hours and store_service hold
     * JSON text, and the address id column "id" is separate from the autoincrement _id.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + StoreColumns.COLUMN_NAME + " TEXT,"
            + StoreColumns.COLUMN_DESCRIPTION + " TEXT,"
            + StoreColumns.COLUMN_DISTANCE + " TEXT,"
            + StoreColumns.COLUMN_LATITUDE + " TEXT,"
            + StoreColumns.COLUMN_LONGITUDE + " TEXT,"
            + StoreColumns.COLUMN_FAVOURITE + " INTEGER,"
            + StoreColumns.COLUMN_REGION_ID + " TEXT,"
            + StoreColumns.COLUMN_ADDRESS_ID + " TEXT,"
            + StoreColumns.COLUMN_LINE1 + " TEXT,"
            + StoreColumns.COLUMN_LINE2 + " TEXT,"
            + StoreColumns.COLUMN_TOWN + " TEXT,"
            + StoreColumns.COLUMN_POSTAL_CODE + " TEXT,"
            + StoreColumns.COLUMN_ALLOW_COLLECTION + " INTEGER,"
            + StoreColumns.COLUMN_OPENING_HOURS + " TEXT,"
            + StoreColumns.COLUMN_PARKING_SPACES + " INTEGER,"
            + StoreColumns.COLUMN_STORE_SERVICE + " TEXT,"
            + StoreColumns.COLUMN_WAREHOUSE_CODE + " TEXT,"
            + StoreColumns.COLUMN_GROCERYSTORETYPE + " TEXT,"
            + StoreColumns.COLUMN_PHONE + " TEXT "
            + ")";

    private static final String STORE_NAME = "store_name";

    /**
     * Matched as a substring inside the store_service JSON text when the query asks for stores
     * open on Sunday.
     */
    public static final String OPEN_ON_SUNDAY = "OPEN_ON_SUNDAY";

    /**
     * Wrapped around search text to form a LIKE pattern matching it anywhere in a column, e.g.
     * "gent" becomes "%gent%".
     */
    private static final char PERCENT_CHAR = '%';

    private RegionHelper regionHelper;

    /**
     * The RegionHelper is built on the same database so store and region rows share it; only the
     * application context is kept, so the helper does not hold a shorter-lived context such as an
     * activity.
     */
    public StoreHelper(final Context context, final DelhaizeDatabase database) {
        super(database);
        regionHelper = new RegionHelper(database);
        this.context = context.getApplicationContext();
    }

    /**
     * Returns distinct addresses whose town or postal code contains the search text; with no
     * search text the selection stays empty and the query returns every row. Duplicates are
     * removed in Java by comparing each row's address with all kept so far, so n rows cost up to n
     * squared comparisons.
     */
    public StoreAddress[] getStoreAddresses(final Context context,final StoreListRequestQuery storeQuery) {
        final String search = storeQuery.getSearch();
        final StringBuilder selection = new StringBuilder();
        final List<String> selectionArgsList = new ArrayList<>();

        // Both placeholders take the same pattern; arguments must be added in the same order as
        // their placeholders.
        if (null != search && !search.isEmpty()) {
            final String percQueryPerc = PERCENT_CHAR + search + PERCENT_CHAR;
            selection.append(StoreColumns.COLUMN_TOWN);
            selection.append(" LIKE ? OR ");
            selectionArgsList.add(percQueryPerc);

            selection.append(StoreColumns.COLUMN_POSTAL_CODE);
            selection.append(" LIKE ? ");
            selectionArgsList.add(percQueryPerc);
        }

        Cursor cursor = null;
        ArrayList<StoreAddress> storeAddresses;
        try {
            final String[] selectionArgs = selectionArgsList.toArray(new String[selectionArgsList.size()]);

            Log.d(TAG, "*****************************");
            Log.d(TAG, selection.toString());

            for (final String arg : selectionArgs) {
                Log.d(TAG, "ARG: " + arg);
            }

            Log.d(TAG, "*****************************");

            cursor = getDatabase().query(TABLE_NAME, null, selection.toString(), selectionArgs, null, null, null);

            storeAddresses = new ArrayList<>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    final StoreAddress add = getStoreAddress(context, cursor);
                    final int totalAddresses = storeAddresses.size();
                    boolean addressPresent = false;
                    // Two addresses count as the same when postal code and town both match under
                    // TextUtils.equals, which treats two nulls as equal; the first row seen is the
                    // one kept.
                    for (int idx = 0; idx < totalAddresses; idx++) {
                        if (TextUtils.equals(add.getPostalCode(), storeAddresses.get(idx).getPostalCode()) &&
                                TextUtils.equals(add.getTown(), storeAddresses.get(idx).getTown())) {
                            addressPresent = true;
                        }
                    }

                    if (!addressPresent) {
                        storeAddresses.add(add);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.d(TAG, "Total stores is " + storeAddresses.size());

        return storeAddresses.toArray(new StoreAddress[storeAddresses.size()]);
    }

    /**
     * Builds the list filter in stages: an optional text search over six columns, then
     * collection-only and Sunday conditions, then an OR group of grocery store types. Each stage
     * prefixes " AND " only if something was appended before it, so the clause never starts with
     * AND, and an empty clause lists every store.
     */
    public StoreList getStores(final Context context,final StoreListRequestQuery storeQuery) {
        Log.d(TAG, "*******************************************************");
        Log.d(TAG, "storeQuery: ");
        Log.d(TAG, "url: " + storeQuery.getUrl());
        Log.d(TAG, "search: " + storeQuery.getSearch());
        Log.d(TAG, "items: " + Arrays.toString(storeQuery.getItems()));
        Log.d(TAG, "has enabled storeFilter: " + storeQuery.hasEnabledStoreFilters());
        Log.d(TAG, "isOnlyCollection: " + storeQuery.isOnlyCollection());
        Log.d(TAG, "shouldSearchOnNetwork: " + storeQuery.shouldSearchOnNetwork());
        Log.d(TAG, "isOpenOnSunday: " + storeQuery.isOpenOnSunday());
        Log.d(TAG, "*******************************************************");


        final String search = storeQuery.getSearch();
        final StringBuilder selection = new StringBuilder();
        final List<String> selectionArgsList = new ArrayList<>();

        if (null != search && !search.isEmpty()) {

            final String percQueryPerc = PERCENT_CHAR + search + PERCENT_CHAR;
            // Qualifying name with "stores." keeps the match on the store's own name in the joined
            // query; the opening parenthesis groups the six OR terms so later AND conditions apply
            // to all of them.
            selection.append("( " + TABLE_NAME + "." + StoreColumns.COLUMN_NAME);
            selection.append(" LIKE ? OR ");
            selectionArgsList.add(percQueryPerc);

            selection.append(StoreColumns.COLUMN_DESCRIPTION);
            selection.append(" LIKE ? OR ");
            selectionArgsList.add(percQueryPerc);

            selection.append(StoreColumns.COLUMN_TOWN);
            selection.append(" LIKE ? OR ");
            selectionArgsList.add(percQueryPerc);

            selection.append(StoreColumns.COLUMN_POSTAL_CODE);
            selection.append(" LIKE ? OR ");
            selectionArgsList.add(percQueryPerc);

            selection.append(StoreColumns.COLUMN_LINE1);
            selection.append(" LIKE ? OR ");
            selectionArgsList.add(percQueryPerc);

            selection.append(StoreColumns.COLUMN_LINE2);
            selection.append(" LIKE ? ) ");
            selectionArgsList.add(percQueryPerc);
        }

        if (storeQuery.isOnlyCollection()) {
            if (selection.length() > 0) {
                selection.append(" AND ");
            }
            selection.append(StoreColumns.COLUMN_ALLOW_COLLECTION);
            selection.append(" = ?");
            // allow_collection is written from a boolean stored as 1 for true, so the argument "1"
            // keeps only stores that allow collection.
            selectionArgsList.add("1");
        }

        if (storeQuery.isOpenOnSunday()) {
            if (selection.length() > 0) {
                selection.append(" AND ");
            }
            selection.append(StoreColumns.COLUMN_STORE_SERVICE);
            selection.append(" LIKE ?");
            // The pattern matches OPEN_ON_SUNDAY anywhere in the serialized services JSON, not a
            // parsed field.
            selectionArgsList.add("%" + OPEN_ON_SUNDAY + "%");
        }

        final boolean addFilters = storeQuery.hasEnabledStoreFilters();
        final boolean otherSearchOptionsAdded = selection.length() > 0;
        Log.d(TAG, "addFilters: " + addFilters);
        Log.d(TAG, "otherSearchOptionsAdded: " + otherSearchOptionsAdded);
        // The type conditions are OR-ed together and wrapped in " AND ( ... ) " only when earlier
        // conditions exist; otherwise they form the whole WHERE clause without parentheses.
        if (addFilters) {
            if (otherSearchOptionsAdded) {
                selection.append(" AND ( ");
            }
            final boolean[] items = storeQuery.getItems();

            // Despite its name, this becomes true after the first type condition is appended and
            // from then on prefixes each further one with " OR ".
            boolean isFirst = false;
            boolean useAPIForStoreFilters;
            // Compares the item count with the store_filter_offline_number resource to choose
            // between two index layouts for the items array.
            if (items.length > context.getResources().getInteger(R.integer.store_filter_offline_number)) {
                useAPIForStoreFilters = true;
            } else {
                useAPIForStoreFilters = false;
            }

            // The offset shifts the loop start and the filter-name index together, so names are
            // always read from index 2 upward. Example: four items with offset 1 check items[1..3]
            // and use getFilterName(2..4); five items with offset 0 check items[2..4] and use
            // getFilterName(2..4).
            int offset = !useAPIForStoreFilters ? 1 : 0;
            for (int idx = 2-offset; idx < items.length; idx++) {
                if (items[idx]) {
                    if (isFirst) {
                        selection.append(" OR ");
                    }
                    selection.append(StoreColumns.COLUMN_GROCERYSTORETYPE);
                    selection.append(" = ?");
                    selectionArgsList.add(storeQuery.getFilterName(idx+offset));
                    isFirst = true;
                }
            }

            if (otherSearchOptionsAdded) {
                selection.append(" ) ");
            }
        }

        return getStores(selection, selectionArgsList);
    }

    /**
     * Appends " WHERE " and the selection only when it is non-empty, so an empty selection lists
     * every store; each row becomes a Store through getStore.
     */
    private StoreList getStores(final StringBuilder selection, final List<String> selectionArgsList) {
        List<Store> stores = new ArrayList<>();

        Cursor cursor = null;
        try {
            final String[] selectionArgs = selectionArgsList.toArray(new String[selectionArgsList.size()]);

            Log.d(TAG, "*****************************");
            Log.d(TAG, selection.toString());

            for (final String arg : selectionArgs) {
                Log.d(TAG, "ARG: " + arg);
            }

            Log.d(TAG, "*****************************");

            String query = QUERY_GET_ALL_STORES;
            query += selection.length() > 0 ? " WHERE " + selection : "";

            // Arguments bind to the placeholders in order, which is why every builder adds them in
            // the same order as the clause text.
            cursor = getDatabase().rawQuery(query, selectionArgs);
            if (cursor != null) {
                Log.d(TAG, "cursor count: " + cursor.getCount());
            }

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    stores.add(getStore(context, cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Log.d(TAG, "Total stores is " + stores.size());
        return new StoreList(stores);
    }

    /**
     * Reads the cursor's current row, so the caller must have moved onto a row first; the Region
     * is rebuilt by RegionHelper from that same row.
     */
    private StoreAddress getStoreAddress(final Context context,final Cursor cursor) {
        final String addressId = cursor.getString(cursor.getColumnIndex(StoreColumns.COLUMN_ADDRESS_ID));
        final String line1 = cursor.getString(cursor.getColumnIndex(StoreColumns.COLUMN_LINE1));
        final String line2 = cursor.getString(cursor.getColumnIndex(StoreColumns.COLUMN_LINE2));
        final String town = cursor.getString(cursor.getColumnIndex(StoreColumns.COLUMN_TOWN));
        final String postalCode = cursor.getString(cursor.getColumnIndex(StoreColumns.COLUMN_POSTAL_CODE));
        final String phone = cursor.getString(cursor.getColumnIndex(StoreColumns.COLUMN_PHONE));


        Region region = regionHelper.getRegion(cursor);

        return new StoreAddress.Builder()
                .id(addressId)
                .line1(line1)
                .line2(line2)
                .town(town)
                .postalCode(postalCode)
                .phone(phone)
                .region(region)
                .build();
    }

    /**
     * Maps one row back to a Store: the name comes from the store_name alias, so the cursor must
     * come from QUERY_GET_ALL_STORES. The 0/1 integers become booleans by comparing with 1.
     * Opening hours and services are parsed from their JSON text through ModelFactory, and opening
     * hours stay null when that column is null.
     */
    private Store getStore(final Context context,final Cursor cursor) {
        final String code = cursor.getString(cursor.getColumnIndex(STORE_NAME));
        final String description = cursor.getString(cursor.getColumnIndex(StoreColumns.COLUMN_DESCRIPTION));
        final String distance = cursor.getString(cursor.getColumnIndex(StoreColumns.COLUMN_DISTANCE));
        final String latitude = cursor.getString(cursor.getColumnIndex(StoreColumns.COLUMN_LATITUDE));
        final String longitude = cursor.getString(cursor.getColumnIndex(StoreColumns.COLUMN_LONGITUDE));
        final String groceryStoreType = cursor.getString(cursor.getColumnIndex(StoreColumns.COLUMN_GROCERYSTORETYPE));

        final StoreAddress address = getStoreAddress(context, cursor);

        final boolean favourite = cursor.getInt(cursor.getColumnIndex(StoreColumns.COLUMN_FAVOURITE)) == 1;

        final String warehouseCode = cursor.getString(cursor.getColumnIndex(StoreColumns.COLUMN_WAREHOUSE_CODE));

        final boolean allowCollection = cursor.getInt(cursor.getColumnIndex(StoreColumns.COLUMN_ALLOW_COLLECTION)) == 1;

        final int parkingSpaces = cursor.getInt(cursor.getColumnIndex(StoreColumns.COLUMN_PARKING_SPACES));

        final String openingHoursJson = cursor.getString(cursor.getColumnIndex(StoreColumns.COLUMN_OPENING_HOURS));
        OpeningHours openingHours = null;
        if (null != openingHoursJson) {
            openingHours = ModelFactory.getItem(openingHoursJson, OpeningHours.class);
        }

        final String storeServiceJson = cursor.getString(cursor.getColumnIndex(StoreColumns.COLUMN_STORE_SERVICE));
        StoreService[] storeServices = null;
        if (null == storeServices) {
            storeServices = ModelFactory.getItem(storeServiceJson, StoreService[].class);
        }

        return new Store(code, description, address, distance, latitude, longitude, favourite, openingHours, warehouseCode,
                allowCollection, parkingSpaces, storeServices, groceryStoreType);
    }

    /**
     * A null where clause deletes every stores row; region rows are left alone.
     */
    public void removeAllStores() {
        getDatabase().delete(TABLE_NAME, null, null);
    }

    /**
     * Inserts only stores whose code is not yet stored. Stores first pass through
     * StoreModel.sanityChecker, and the existing names are loaded once. Each store scans the whole
     * cursor for its code, so n new against m stored stores cost up to n times m comparisons.
     * Region rows for the queued stores are collected alongside and written after the stores.
     */
    public void addStores(final Context context,final Store... stores) {
        StoreModel storeModel = ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(StoreModel.class);
        Store[] storeArr = storeModel.sanityChecker(stores);

        ArrayList<ContentValues> values = new ArrayList<>();
        List<ContentValues> regionValues = new ArrayList<>();

        Cursor c = null;
        int i = 0;

        String[] SUGGESTION_PROJECTION = {
                StoreColumns.COLUMN_NAME
        };

        Log.d(TAG, "Try to add " + storeArr.length + " stores");

        try
        {
            c = getDatabase().query(TABLE_NAME, SUGGESTION_PROJECTION,
                    null, null, null, null, null);

            // An empty table needs no comparisons, so every checked store is queued directly.
            if (null == c || 0 == c.getCount()) {

                for (int idx = 0; idx < storeArr.length; idx++) {
                    final Store store = storeArr[idx];
                    values.add(toContentValues(context, store));
                    addStoreAddressToValues(regionValues, store);
                }
            } else {
                if (c != null && c.moveToFirst()) {
                    int iName = c.getColumnIndex(StoreColumns.COLUMN_NAME);

                    for (int idx = 0; idx < storeArr.length; idx++) {
                        final Store store = storeArr[idx];

                        if (null != store) {
                            String s;
                            boolean isFound = false;
                            // Rewinds for each store because the previous scan may have left the
                            // cursor past the last row.
                            c.moveToFirst();
                            while (!c.isAfterLast()) {
                                s = c.getString(iName);
                                // The store code is compared with the name column because
                                // toContentValues writes the code into that column.
                                if (store.getCode().equals(s)) {
                                    isFound = true;
                                    break;
                                }

                                c.moveToNext();
                            }

                            if (!isFound) {
                                values.add(toContentValues(context, store));
                                addStoreAddressToValues(regionValues, store);
                                i++;
                            }
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }
        Log.d(TAG, i + " Stores Added!");

        // Stores are inserted after the cursor is closed, then their regions through RegionHelper.
        getDatabase().insert(TABLE_NAME, values);
        regionHelper.insertRegions(regionValues);
    }

    /**
     * Queues a region row only when the store has both an address and a region, so regionValues
     * can be shorter than the list of stores added.
     */
    private void addStoreAddressToValues(final List<ContentValues> regionValues, final Store store) {
        final StoreAddress address = store.getAddress();

        if (null != address) {
            final Region region = address.getRegion();
            if (null != region) {
                regionValues.add(regionHelper.toContentValues(region));
            }
        }
    }

    /**
     * Flattens a Store into one stores row. The code goes into the name column, and regionId is
     * set only when the address has a region. Without a region it stays null and the LEFT JOIN
     * gives null region columns on read.
     */
    private ContentValues toContentValues(final Context context,final Store store) {
        ContentValues values = new ContentValues();

        values.put(StoreColumns.COLUMN_NAME, store.getCode());
        values.put(StoreColumns.COLUMN_DESCRIPTION, store.getDescription());
        values.put(StoreColumns.COLUMN_DISTANCE, store.getDistance());
        values.put(StoreColumns.COLUMN_LATITUDE, store.getLatitude());
        values.put(StoreColumns.COLUMN_LONGITUDE, store.getLongitude());
        values.put(StoreColumns.COLUMN_FAVOURITE, store.isFavourite() ? 1 : 0);

        final StoreAddress address = store.getAddress();
        if (null != address) {
            final Region region = address.getRegion();
            if (null != region) {
                values.put(StoreColumns.COLUMN_REGION_ID, region.getIsoCode());
            }
            values.put(StoreColumns.COLUMN_ADDRESS_ID, address.getId());
            values.put(StoreColumns.COLUMN_LINE1, address.getLine1());
            values.put(StoreColumns.COLUMN_LINE2, address.getLine2());
            values.put(StoreColumns.COLUMN_TOWN, address.getTown());
            values.put(StoreColumns.COLUMN_POSTAL_CODE, address.getPostalCode());

            values.put(StoreColumns.COLUMN_PHONE, address.getPhone());
        }

        // A Boolean put is stored as 1 or 0, which getStore and the "1" argument in getStores
        // compare against.
        values.put(StoreColumns.COLUMN_ALLOW_COLLECTION, store.isAllowCollection());
        values.put(StoreColumns.COLUMN_PARKING_SPACES, store.getParkingSpaces());
        values.put(StoreColumns.COLUMN_WAREHOUSE_CODE, store.getWarehouseCode());
        // Services and opening hours are stored as JSON text; getStore parses them back and the
        // Sunday filter searches the store_service text.
        final String storeServiceJson = JsonFactory.toJson(store.getStoreServices());
        values.put(StoreColumns.COLUMN_STORE_SERVICE, storeServiceJson);

        final String openingHoursJson = JsonFactory.toJson(store.getOpeningHours());
        values.put(StoreColumns.COLUMN_OPENING_HOURS, openingHoursJson);

        values.put(StoreColumns.COLUMN_GROCERYSTORETYPE, store.getGroceryStoreType());

        return values;
    }

    /**
     * Builds " WHERE stores.name = ? OR ..." with one placeholder per requested code, or returns
     * an empty string when total is 0.
     */
    private String createGetStoreSelectionString(final int total) {
        final StringBuilder selection = new StringBuilder();
        if (total > 0) {
            selection.append(" WHERE ");
        }

        for (int idx = 0; idx < total; idx++) {
            selection.append(TABLE_NAME + "." + StoreColumns.COLUMN_NAME + " = ? OR ");
        }

        // Strip the trailing "OR" of the last condition
        if (total > 0) {
            // Example: total 2 gives " WHERE stores.name = ? OR stores.name = ? OR " and removing
            // the final "OR" leaves two trailing spaces, which SQL ignores.
            selection.delete(selection.length() - 3, selection.length() - 1);
        }

        final String selectionString = selection.toString();

        return selectionString;
    }

    /**
     * Looks up stores by code, passing the codes array itself as bind arguments, one per
     * placeholder. A null array returns null. An empty array builds no WHERE and so returns every
     * stored store. Rows are placed by cursor position, so order follows the query rather than the
     * input, and codes not found just make the array shorter.
     */
    public Store[] getStoresById(final Context context,final String[] stores) {
        Log.d(TAG, "getStoresById" + Arrays.toString(stores) + " length: " + (stores == null ? 0 : stores.length));

        Cursor cursor = null;
        Store[] result = null;

        if (null != stores) {
            String query = QUERY_GET_ALL_STORES;

            final String selectionString = createGetStoreSelectionString(stores.length);

            query += selectionString;

            try {
                cursor = getDatabase().rawQuery(query, stores);

                if (cursor != null) {
                    // The array is sized from the cursor count so every cursor position is a valid
                    // index.
                    result = new Store[cursor.getCount()];
                } else {
                    result = new Store[0];
                }

                if (cursor.moveToFirst()) {
                    do {
                        int pos = cursor.getPosition();

                        result[pos] = getStore(context, cursor);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            Log.d(TAG, "getStoresById returning = " + result.length);
        }

        return result;
    }

    /**
     * Searches description, town and postal code for the query text inside one parenthesised OR
     * group, optionally AND-ed with the collection condition. Unlike getStores it always adds a
     * WHERE clause, so it never returns the whole table unfiltered.
     */
    public StoreList searchStores(final Context context, final String[] stores, final String query, final boolean onlyCollection) {
        Cursor cursor = null;
        String selection = "";
        List<String> selectionArgsList = new ArrayList<>();
        List<Store> result = new ArrayList<>();

        final String percQueryPerc = PERCENT_CHAR + query + PERCENT_CHAR;
        selection += "(( ";
        selection += StoreColumns.COLUMN_DESCRIPTION + " LIKE ?";
        selectionArgsList.add(percQueryPerc);
        selection += " ) OR ";
        selection += "( ";

        selection += StoreColumns.COLUMN_TOWN + " LIKE ?";
        selectionArgsList.add(percQueryPerc);
        selection += " ) OR ";
        selection += "( ";
        selection += StoreColumns.COLUMN_POSTAL_CODE + " LIKE ?";
        selectionArgsList.add(percQueryPerc);
        selection += " )) ";

        if (onlyCollection) {
            selection += " AND ";
            selection += StoreColumns.COLUMN_ALLOW_COLLECTION + " = ?";
            // "1" matches how toContentValues stores a true allow_collection value.
            selectionArgsList.add(new String(Integer.toString(1)));
        }

        String[] selectionArgs = selectionArgsList.toArray(new String[selectionArgsList.size()]);
        try {
            Log.d(TAG, "query from searchStores");
            cursor = getDatabase().rawQuery(QUERY_GET_ALL_STORES + " WHERE " + selection, selectionArgs);
            if (cursor.moveToFirst())
            {
                do {
                    result.add(getStore(context, cursor));

                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        StoreList list = new StoreList(result);
        for (Store s : list.getStoreList()){
            Log.d("StoreHelper", s.getDescription());
        }

        return list;
    }
    /**
     * Column names for the stores table; only the region id and address id are public.
     * COLUMN_ADDRESS_ID is "id", a column separate from BaseColumns._ID.
     */
    public static class StoreColumns extends DatabaseHelperColumns {
        private static final String COLUMN_NAME = "name";
        private static final String COLUMN_DESCRIPTION = "description";
        private static final String COLUMN_DISTANCE = "distance";
        private static final String COLUMN_LATITUDE = "latitude";
        private static final String COLUMN_LONGITUDE = "longitude";
        private static final String COLUMN_FAVOURITE = "favourite";
        public static final String COLUMN_REGION_ID = "regionId";
        public static final String COLUMN_ADDRESS_ID = "id";
        private static final String COLUMN_LINE1 = "line1";
        private static final String COLUMN_LINE2 = "line2";
        private static final String COLUMN_TOWN = "town";
        private static final String COLUMN_POSTAL_CODE = "postalCode";
        private static final String COLUMN_ALLOW_COLLECTION = "allow_collection";
        private static final String COLUMN_OPENING_HOURS = "opening_hours";
        private static final String COLUMN_PARKING_SPACES = "parking_spaces";
        private static final String COLUMN_STORE_SERVICE = "store_service";
        private static final String COLUMN_WAREHOUSE_CODE = "warehouse_code";
        private static final String COLUMN_GROCERYSTORETYPE = "grocery_store_type";
        private static final String COLUMN_PHONE = "phone";
    }

    /**
     * After the base upgrade, clears the saved local JSON version in StorePreferences and asks the
     * StoreModel to initialise its preloaded JSON data, using the application context this helper
     * holds.
     */
    @Override
    public void upgradeTables(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        super.upgradeTables(db, oldVersion, newVersion);
        StorePreferences.clearLocalJsonVersion(context);
        StoreModel storeModel = ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(StoreModel.class);
        storeModel.initialisePreloadedJsonData(context);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getCreateTableSql() {
        return SQL_CREATE_TABLE;
    }

    /**
     * Delegates to DelhaizeDatabase.clearDataFromTable, whereas removeAllStores issues a delete on
     * the table directly.
     */
    public void clearStoreTable() {
        getDatabase().clearDataFromTable(TABLE_NAME);
    }
}
