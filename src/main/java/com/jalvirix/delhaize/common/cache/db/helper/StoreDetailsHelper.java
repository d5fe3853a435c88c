/*
 * Persists StoreDetails in the storesDetails table and reads them back, with each store's region
 * kept in the regions table through an internal RegionHelper. addStoreDetails flattens a store
 * into one row and then writes the region row. The row holds the address fields inline, the
 * services, service links and opening hours as JSON text, and the region's iso code in regionId.
 * getStoreDetails runs a LEFT JOIN from store to region on that code and rebuilds the store and
 * address from the first row. It wraps the result in a GetStoreDetailsCompleteEvent.
 */
package com.jalvirix.delhaize.common.cache.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jalvirix.delhaize.common.cache.db.DelhaizeDatabase;
import com.jalvirix.delhaize.common.network.api.model.JsonFactory;
import com.jalvirix.delhaize.common.network.api.model.ModelFactory;
import com.jalvirix.delhaize.common.network.api.model.store.OpeningHours;
import com.jalvirix.delhaize.common.network.api.model.store.StoreAddress;
import com.jalvirix.delhaize.common.network.api.model.store.StoreDetails;
import com.jalvirix.delhaize.common.network.api.model.store.StoreService;
import com.jalvirix.delhaize.common.network.api.model.store.StoreServiceLink;
import com.jalvirix.delhaize.common.network.api.model.user.Region;
import com.jalvirix.delhaize.common.network.otto.stores.GetStoreDetailsCompleteEvent;

public class StoreDetailsHelper extends DatabaseHelper {

    private static final String TABLE_NAME = "storesDetails";


    /**
     * The LEFT JOIN keeps a store row even when no region row has its regionId, and leaves the
     * region columns null. The single argument is compared with the store's name column, not with
     * the autoincrement id.
     */
    public static final String QUERY_GET_STORE_BY_ID = "SELECT * FROM " + TABLE_NAME
            + " LEFT JOIN " + RegionHelper.TABLE_NAME
            + " ON " + TABLE_NAME + "." + StoreColumns.COLUMN_REGION_ID + " = " + RegionHelper.TABLE_NAME + "." + RegionHelper.RegionColumns.COLUMN_ISO_CODE
            + " WHERE " + TABLE_NAME + "." + StoreColumns.COLUMN_NAME + " = ?";

    /**
     * Address fields are stored as plain columns of the store row rather than in a separate table.
     * Nested and list-like values are TEXT holding JSON.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + StoreColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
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
            + StoreColumns.COLUMN_PHONE + " TEXT,"
            + StoreColumns.COLUMN_GROCERY_STORE_TYPE + " TEXT,"
            + StoreColumns.COLUMN_STORE_SERVICE_LINKS + " TEXT,"
            + StoreColumns.COLUMN_FEATURES + " TEXT "
            + ")";

    /**
     * Built on the same database object as this helper, so region rows and store rows sit in one
     * database for the join.
     */
    private final RegionHelper regionHelper;

    public StoreDetailsHelper(DelhaizeDatabase database) {
        super(database);
        regionHelper = new RegionHelper(database);
    }

    /**
     * The storeId argument is bound to the name column of QUERY_GET_STORE_BY_ID. With no match the
     * event carries null details, and with several matches only the first row is used. The cursor
     * is closed in finally on every path.
     */
    public GetStoreDetailsCompleteEvent getStoreDetails(Context context, String storeId) {
        Cursor cursor = null;
        String[] selectionArgs = new String[]{storeId};
        StoreDetails storeDetails = null;

        try {
            cursor = getDatabase().rawQuery(QUERY_GET_STORE_BY_ID, selectionArgs);
            if (cursor.getCount() == 0) {
                return new GetStoreDetailsCompleteEvent(null, storeDetails);
            }

            // moveToFirst is needed because a fresh cursor is positioned before the first row.
            cursor.moveToFirst();
            storeDetails = getStoreDetails(context, cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new GetStoreDetailsCompleteEvent(null, storeDetails);
    }

    /**
     * Reads every field from the current row of a cursor produced by QUERY_GET_STORE_BY_ID. The
     * caller positions and closes the cursor.
     */
    private StoreDetails getStoreDetails(Context context, Cursor cursor) {

        String name = cursor.getString(cursor.getColumnIndex(StoreDetailsHelper.StoreColumns.COLUMN_NAME));
        String description = cursor.getString(cursor.getColumnIndex(StoreColumns.COLUMN_DESCRIPTION));
        String distance = cursor.getString(cursor.getColumnIndex(StoreColumns.COLUMN_DISTANCE));
        String latitude = cursor.getString(cursor.getColumnIndex(StoreColumns.COLUMN_LATITUDE));
        String longitude = cursor.getString(cursor.getColumnIndex(StoreColumns.COLUMN_LONGITUDE));

        // address
        String id = cursor.getString(cursor.getColumnIndex(StoreColumns.COLUMN_ADDRESS_ID));
        String line1 = cursor.getString(cursor.getColumnIndex(StoreColumns.COLUMN_LINE1));
        String line2 = cursor.getString(cursor.getColumnIndex(StoreColumns.COLUMN_LINE2));
        String town = cursor.getString(cursor.getColumnIndex(StoreColumns.COLUMN_TOWN));
        String postalCode = cursor.getString(cursor.getColumnIndex(StoreColumns.COLUMN_POSTAL_CODE));
        String phone = cursor.getString(cursor.getColumnIndex(StoreColumns.COLUMN_PHONE));

        StoreAddress address = new StoreAddress.Builder()
                .id(id)
                .line1(line1)
                .line2(line2)
                .town(town)
                .postalCode(postalCode)
                .phone(phone)
                .build();

        // The flag counts as true only for the value 1, which matches the 1 or 0 that
        // toContentValues writes.
        boolean favourite = cursor.getInt(cursor.getColumnIndex(StoreColumns.COLUMN_FAVOURITE)) == 1;

        String warehouseCode = cursor.getString(cursor.getColumnIndex(StoreColumns.COLUMN_WAREHOUSE_CODE));

        boolean allowCollection = cursor.getInt(cursor.getColumnIndex(StoreColumns.COLUMN_ALLOW_COLLECTION)) == 1;
        int parkingSpaces = cursor.getInt(cursor.getColumnIndex(StoreColumns.COLUMN_PARKING_SPACES));

        // JSON columns are parsed only when the column is non-null. A NULL column leaves the field
        // null without calling ModelFactory.
        String openingHoursString = cursor.getString(cursor.getColumnIndex(StoreColumns.COLUMN_OPENING_HOURS));
        OpeningHours openingHours = null;
        if (openingHoursString != null) {
            openingHours = ModelFactory.getItem(openingHoursString, OpeningHours.class);
        }

        String storeServiceString = cursor.getString(cursor.getColumnIndex(StoreColumns.COLUMN_STORE_SERVICE));
        StoreService[] storeServices = null;
        if (storeServiceString != null) {
            storeServices = ModelFactory.getItem(storeServiceString, StoreService[].class);
        }

        String storeServiceLinkString = cursor.getString(cursor.getColumnIndex(StoreColumns.COLUMN_STORE_SERVICE_LINKS));
        StoreServiceLink[] storeServicesLinks = null;
        if (storeServiceLinkString != null) {
            storeServicesLinks = ModelFactory.getItem(storeServiceLinkString, StoreServiceLink[].class);
        }

        String groceryStoreType = cursor.getString(cursor.getColumnIndex(StoreColumns.COLUMN_GROCERY_STORE_TYPE));

        // region
        Region region = regionHelper.getRegion(cursor);
        address.setRegion(region);

        return new StoreDetails(name, description, address, distance, latitude, longitude, favourite, openingHours, warehouseCode, allowCollection, parkingSpaces, storeServices, postalCode, groceryStoreType, storeServicesLinks);

    }

    /**
     * Each call inserts a new store row even if one with the same name exists. It then stores the
     * region through RegionHelper.insertRegion, which skips a null region or one without an iso
     * code.
     */
    public void addStoreDetails(Context context, StoreDetails store) {
        ContentValues values = toContentValues(context, store);
        getDatabase().insert(TABLE_NAME, values);

        final StoreAddress address = store.getAddress();
        if (address != null) {
            Region region = address.getRegion();
            regionHelper.insertRegion(region);
        }
    }

    /**
     * The regionId column is filled from the region's iso code, which is the value the lookup
     * query joins on. When the address is null, none of the address or region columns are put, so
     * they are stored as NULL and read back as null strings.
     */
    private ContentValues toContentValues(Context context, StoreDetails store) {
        final ContentValues values = new ContentValues();

        values.put(StoreColumns.COLUMN_NAME, store.getName());
        values.put(StoreColumns.COLUMN_DESCRIPTION, store.getDescription());
        values.put(StoreColumns.COLUMN_DISTANCE, store.getDistance());
        values.put(StoreColumns.COLUMN_LATITUDE, store.getLatitude());
        values.put(StoreColumns.COLUMN_LONGITUDE, store.getLongitude());
        values.put(StoreColumns.COLUMN_FAVOURITE, store.isFavourite() ? 1 : 0);

        StoreAddress address = store.getAddress();
        if (address != null) {
            Region region = address.getRegion();
            if (region != null) {
                values.put(StoreColumns.COLUMN_REGION_ID, region.getIsoCode());
            }
            values.put(StoreColumns.COLUMN_ADDRESS_ID, address.getId());
            values.put(StoreColumns.COLUMN_LINE1, address.getLine1());
            values.put(StoreColumns.COLUMN_LINE2, address.getLine2());
            values.put(StoreColumns.COLUMN_TOWN, address.getTown());
            values.put(StoreColumns.COLUMN_POSTAL_CODE, address.getPostalCode());
            values.put(StoreColumns.COLUMN_PHONE, address.getPhone());
        }

        // allowCollection is put as a boolean, which SQLite keeps as 1 or 0, and getStoreDetails
        // maps it back with == 1.
        values.put(StoreColumns.COLUMN_ALLOW_COLLECTION, store.isAllowCollection());
        values.put(StoreColumns.COLUMN_PARKING_SPACES, store.getParkingSpaces());
        values.put(StoreColumns.COLUMN_WAREHOUSE_CODE, store.getWarehouseCode());

        // Services, service links and opening hours are serialized with JsonFactory so they fit in
        // TEXT columns and can be parsed back by ModelFactory.getItem.
        String storeServices = JsonFactory.toJson(store.getStoreServices());
        values.put(StoreColumns.COLUMN_STORE_SERVICE, storeServices);

        String storeServiceLinks = JsonFactory.toJson(store.getStoreServiceLinks());
        values.put(StoreColumns.COLUMN_STORE_SERVICE_LINKS, storeServiceLinks);

        String openingHours = JsonFactory.toJson(store.getOpeningHours());
        values.put(StoreColumns.COLUMN_OPENING_HOURS, openingHours);
        values.put(StoreColumns.COLUMN_GROCERY_STORE_TYPE, store.getGroceryStoreType());
        return values;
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
     * Removes the stored store rows; region rows in their own table are not touched here.
     */
    public void clearStoreDetailsTable() {
        getDatabase().clearDataFromTable(TABLE_NAME);
    }

    /**
     * Most names are private to this class. COLUMN_REGION_ID is public because the schema in
     * RegionHelper refers to it.
     */
    public static class StoreColumns extends DatabaseHelperColumns {
        private static final String COLUMN_NAME = "name";
        private static final String COLUMN_DESCRIPTION = "description";
        private static final String COLUMN_DISTANCE = "distance";
        private static final String COLUMN_LATITUDE = "latitude";
        private static final String COLUMN_LONGITUDE = "longitude";
        private static final String COLUMN_FAVOURITE = "favourite";
        public static final String COLUMN_REGION_ID = "regionId";
        private static final String COLUMN_ADDRESS_ID = "id";
        private static final String COLUMN_LINE1 = "line1";
        private static final String COLUMN_LINE2 = "line2";
        private static final String COLUMN_TOWN = "town";
        private static final String COLUMN_POSTAL_CODE = "postalCode";

        private static final String COLUMN_ALLOW_COLLECTION = "allow_collection";
        private static final String COLUMN_OPENING_HOURS = "opening_hours";
        private static final String COLUMN_PARKING_SPACES = "parking_spaces";
        private static final String COLUMN_STORE_SERVICE = "store_service";
        private static final String COLUMN_WAREHOUSE_CODE = "warehouse_code";

        private static final String COLUMN_PHONE = "phone";

        private static final String COLUMN_GROCERY_STORE_TYPE = "grocery_store_type";
        private static final String COLUMN_STORE_SERVICE_LINKS = "store_service_links";

        private static final String COLUMN_FEATURES = "features";
    }


}
