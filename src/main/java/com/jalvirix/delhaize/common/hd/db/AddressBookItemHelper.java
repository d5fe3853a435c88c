/*
 * Stores address book entries in a local SQLite table and rebuilds them from query rows. Writes go
 * through toContentValues, which flattens an entry into columns, with country and minimum spend as
 * JSON text and booleans as 1 or 0. An update keyed on the address UID then falls back to an
 * insert, and the entry's region is written to its own table. Reads left-join that regions table
 * on the region ISO code. The private cursor mapper turns each row back into an AddressBookItem
 * and hands the joined region columns to the RegionHelper made in the constructor.
 */
package com.jalvirix.delhaize.common.hd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jalvirix.delhaize.common.cache.db.DelhaizeDatabase;
import com.jalvirix.delhaize.common.cache.db.helper.DatabaseHelper;
import com.jalvirix.delhaize.common.cache.db.helper.RegionHelper;
import com.jalvirix.delhaize.common.hd.network.model.AddressBookItem;
import com.jalvirix.delhaize.common.network.api.model.JsonFactory;
import com.jalvirix.delhaize.common.network.api.model.ModelFactory;
import com.jalvirix.delhaize.common.network.api.model.cart.CartPrice;
import com.jalvirix.delhaize.common.network.api.model.user.Country;
import com.jalvirix.delhaize.common.network.api.model.user.Region;

/**
 * Supplies its table name and CREATE statement to DatabaseHelper through the two overrides at the
 * end, and reaches the database through getDatabase().
 */
public class AddressBookItemHelper extends DatabaseHelper {

    private static final String TABLE_NAME = "address_book_item";

    /**
     * address_uid is NOT NULL UNIQUE, so each UID occupies at most one row. The upsert in
     * addAddressBookItem relies on this. BOOLEAN columns hold the integers 1 or 0 written by
     * toContentValues. country and min_spend hold JSON text, and _id is generated by SQLite
     * because toContentValues never sets it.
     */
    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    AddressBookItemColumns.COLUMN_ADDRESS_UID + " TEXT NOT NULL UNIQUE," +
                    AddressBookItemColumns.COLUMN_USER_ID + " TEXT," +
                    AddressBookItemColumns.COLUMN_TITLE + " TEXT," +
                    AddressBookItemColumns.COLUMN_TITLE_CODE + " TEXT," +
                    AddressBookItemColumns.COLUMN_FIRST_NAME + " TEXT," +
                    AddressBookItemColumns.COLUMN_LAST_NAME + " TEXT," +
                    AddressBookItemColumns.COLUMN_LINE1 + " TEXT," +
                    AddressBookItemColumns.COLUMN_LINE2 + " TEXT," +
                    AddressBookItemColumns.COLUMN_TOWN + " TEXT," +
                    AddressBookItemColumns.COLUMN_POSTCODE + " TEXT," +
                    AddressBookItemColumns.COLUMN_COUNTRY + " TEXT," +
                    AddressBookItemColumns.COLUMN_ADDRESS_NICKNAME + " TEXT," +
                    AddressBookItemColumns.COLUMN_FORMATTED_ADDRESS + " TEXT," +
                    AddressBookItemColumns.COLUMN_HOUSE_NUMBER_NAME + " TEXT," +
                    AddressBookItemColumns.COLUMN_COUNTRY_NAME + " TEXT," +
                    AddressBookItemColumns.COLUMN_DEFAULT_BILLING + " BOOLEAN," +
                    AddressBookItemColumns.COLUMN_DEFAULT_SHIPPING + " BOOLEAN," +
                    AddressBookItemColumns.COLUMN_BOX + " TEXT," +
                    AddressBookItemColumns.COLUMN_APPLICABLE_FOR_HOME_DELIVERY + " BOOLEAN," +
                    AddressBookItemColumns.COLUMN_CURRENT_CART_ADDRESS + " BOOLEAN," +
                    AddressBookItemColumns.COLUMN_CODE + " INTEGER," +
                    AddressBookItemColumns.COLUMN_STREET_NAME + " TEXT," +
                    AddressBookItemColumns.COLUMN_LIFT + " BOOLEAN," +
                    AddressBookItemColumns.COLUMN_FLOOR + " TEXT," +
                    AddressBookItemColumns.COLUMN_DELIVERY_INSTRUCTIONS + " TEXT," +
                    AddressBookItemColumns.COLUMN_MIN_SPEND + " TEXT," +
                    AddressBookItemColumns.COLUMN_COMPANY_NAME + " TEXT," +
                    AddressBookItemColumns.COLUMN_ADDRESS_TYPE + " TEXT," +
                    AddressBookItemColumns.COLUMN_REGION_ID + " TEXT," +
                    AddressBookItemColumns.COLUMN_SPECIAL_ACTION + " BOOLEAN " +
                    ")";

    /**
     * The LEFT JOIN keeps address rows whose regionId has no match in regions (or is NULL). For
     * those rows the region columns come back empty instead of the row being dropped.
     */
    public static final String QUERY_GET_ADDRESSES =
            "SELECT * FROM " + TABLE_NAME
                    + " LEFT JOIN regions ON " + TABLE_NAME + "." + AddressBookItemColumns.COLUMN_REGION_ID +
                    " = regions.isoCode";

    /**
     * The bound UID is matched with LIKE rather than =. Any % or _ in it acts as a wildcard, and
     * SQLite's LIKE ignores ASCII case by default, so several rows can match. The single-item
     * lookup uses only the first.
     */
    public static final String QUERY_GET_ADDRESSES_BY_UID = QUERY_GET_ADDRESSES + " WHERE " + TABLE_NAME + "." + AddressBookItemColumns.COLUMN_ADDRESS_UID + " LIKE ?";

    /**
     * Used both to write each entry's region and to rebuild the region from joined columns when
     * reading.
     */
    private final RegionHelper regionHelper;

    /**
     * Constructor
     *
     * @param delhaizeDatabase A reference to the database where to write or read data
     */
    public AddressBookItemHelper(final DelhaizeDatabase delhaizeDatabase) {
        super(delhaizeDatabase);
        // Built on the same database as this helper, so regions it inserts are the ones
        // QUERY_GET_ADDRESSES joins against.
        regionHelper = new RegionHelper(delhaizeDatabase);
    }

    /**
     * Returns the first row matching the UID, or null when none does. The item is fully copied out
     * of the cursor before the finally block closes it, so the result stays valid after return.
     */
    public AddressBookItem getAddressBookItem(final Context context, final String addressUid) {
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(QUERY_GET_ADDRESSES_BY_UID, new String[]{ addressUid });
            // getCount is checked before moveToFirst, so an empty result takes the null path
            // without reading any column.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                return getAddressBookItem(context, cursor);
            }

            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns every stored entry with its joined region, or null (not an empty array) when the
     * table has no rows.
     */
    public AddressBookItem[] getAddressBookItems(final Context context) {
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(QUERY_GET_ADDRESSES, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The array is sized from the row count and filled by cursor position. With 3
                // rows, positions 0, 1 and 2 fill every slot exactly once.
                AddressBookItem[] addressItems = new AddressBookItem[cursor.getCount()];
                do {
                    addressItems[cursor.getPosition()] = getAddressBookItem(context, cursor);
                } while (cursor.moveToNext());
                return addressItems;
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Maps the row the cursor currently points at and never moves the cursor, so callers must
     * position it first. Each boolean is true only when its column holds 1, matching the 1 or 0
     * that toContentValues writes.
     */
    private AddressBookItem getAddressBookItem(final Context context, final Cursor cursor) {
        final String addressBookItemId = cursor.getString(cursor.getColumnIndex(AddressBookItemColumns.COLUMN_ADDRESS_UID));
        final String userID = cursor.getString(cursor.getColumnIndex(AddressBookItemColumns.COLUMN_USER_ID));
        final String title = cursor.getString(cursor.getColumnIndex(AddressBookItemColumns.COLUMN_TITLE));
        final String titleCode = cursor.getString(cursor.getColumnIndex(AddressBookItemColumns.COLUMN_TITLE_CODE));
        final String firstName = cursor.getString(cursor.getColumnIndex(AddressBookItemColumns.COLUMN_FIRST_NAME));
        final String lastName = cursor.getString(cursor.getColumnIndex(AddressBookItemColumns.COLUMN_LAST_NAME));
        final String line1 = cursor.getString(cursor.getColumnIndex(AddressBookItemColumns.COLUMN_LINE1));
        final String line2 = cursor.getString(cursor.getColumnIndex(AddressBookItemColumns.COLUMN_LINE2));
        final String town = cursor.getString(cursor.getColumnIndex(AddressBookItemColumns.COLUMN_TOWN));
        final String postalCode = cursor.getString(cursor.getColumnIndex(AddressBookItemColumns.COLUMN_POSTCODE));
        final String countryJson = cursor.getString(cursor.getColumnIndex(AddressBookItemColumns.COLUMN_COUNTRY));
        // The country column holds JSON produced by JsonFactory.toJson in toContentValues, or an
        // empty string when the entry had no country.
        final Country country = ModelFactory.getItem(countryJson, Country.class);
        final String addressNickName = cursor.getString(cursor.getColumnIndex(AddressBookItemColumns.COLUMN_ADDRESS_NICKNAME));
        final String formattedAddress = cursor.getString(cursor.getColumnIndex(AddressBookItemColumns.COLUMN_FORMATTED_ADDRESS));
        final String deliveryInstructions = cursor.getString(cursor.getColumnIndex(AddressBookItemColumns.COLUMN_DELIVERY_INSTRUCTIONS));
        final String houseNumberName = cursor.getString(cursor.getColumnIndex(AddressBookItemColumns.COLUMN_HOUSE_NUMBER_NAME));
        final String countryName = cursor.getString(cursor.getColumnIndex(AddressBookItemColumns.COLUMN_COUNTRY_NAME));
        final boolean defaultBilling = cursor.getInt(cursor.getColumnIndex(AddressBookItemColumns.COLUMN_DEFAULT_BILLING)) == 1;
        final boolean defaultShipping = cursor.getInt(cursor.getColumnIndex(AddressBookItemColumns.COLUMN_DEFAULT_SHIPPING)) == 1;
        final String box = cursor.getString(cursor.getColumnIndex(AddressBookItemColumns.COLUMN_BOX));
        final boolean applicableForHomeDelivery = cursor.getInt(cursor.getColumnIndex(AddressBookItemColumns.COLUMN_APPLICABLE_FOR_HOME_DELIVERY)) == 1;
        final boolean currentCartAddress = cursor.getInt(cursor.getColumnIndex(AddressBookItemColumns.COLUMN_CURRENT_CART_ADDRESS)) == 1;
        final int code = cursor.getInt(cursor.getColumnIndex(AddressBookItemColumns.COLUMN_CODE));
        final String streetName = cursor.getString(cursor.getColumnIndex(AddressBookItemColumns.COLUMN_STREET_NAME));
        final boolean lift = cursor.getInt(cursor.getColumnIndex(AddressBookItemColumns.COLUMN_LIFT)) == 1;
        final String floor = cursor.getString(cursor.getColumnIndex(AddressBookItemColumns.COLUMN_FLOOR));
        final boolean specialAction = cursor.getInt(cursor.getColumnIndex(AddressBookItemColumns.COLUMN_SPECIAL_ACTION)) == 1;
        // Goes through getCartPrice because min_spend is left unset for entries without a minimum,
        // so the column can be NULL.
        final CartPrice minSpend = getCartPrice(cursor, AddressBookItemColumns.COLUMN_MIN_SPEND);
        final String companyName = cursor.getString(cursor.getColumnIndex(AddressBookItemColumns.COLUMN_COMPANY_NAME));
        final String addressType = cursor.getString(cursor.getColumnIndex(AddressBookItemColumns.COLUMN_ADDRESS_TYPE));
        // Reads the regions columns joined onto this row by QUERY_GET_ADDRESSES. Calling this
        // mapper on a cursor from a query without that join gives it no region columns to read.
        final Region region = regionHelper.getRegion(cursor);

        // Argument order follows the AddressBookItem constructor, not the read order above. For
        // example, deliveryInstructions is read early but passed after specialAction, so any
        // reordering must match the constructor.
        return new AddressBookItem(addressBookItemId, userID, title, titleCode, firstName,
                lastName, line1, line2, town, postalCode, country, addressNickName, formattedAddress,
                houseNumberName, countryName, defaultBilling, defaultShipping, box, applicableForHomeDelivery,
                currentCartAddress, code, streetName, lift, floor,
                specialAction, deliveryInstructions, minSpend, companyName, addressType, region);
    }

    /**
     * Clear data from the address book item table.
     */
    public void clearAddressBookItems() {
        // Only this table is cleared. Regions written by addAddressBookItem stay in their own
        // table.
        getDatabase().clearDataFromTable(TABLE_NAME);
    }

    /**
     * Add a list of AddressBookItem to database
     * @param context The context
     * @param addressBookItems the AddressBookItems array to add to database
     */
    public void addAddressBookItems(final Context context, final AddressBookItem[] addressBookItems) {
        // Each entry is upserted on its own, so a later entry with the same UID overwrites an
        // earlier one. A null array throws on iteration, while null elements are skipped by
        // addAddressBookItem.
        for(AddressBookItem addressBookItem : addressBookItems) {
            addAddressBookItem(context, addressBookItem);
        }
    }

    /**
     * Add an AddressBookItem to database
     * @param context The context
     * @param addressBookItem the AddressBookItem to add to database
     */
    public void addAddressBookItem(final Context context, final AddressBookItem addressBookItem) {
        // A null entry is ignored, so nothing is written for it, not even a region.
        if (addressBookItem == null) {
            return;
        }
        final ContentValues values = toContentValues(context, addressBookItem);
        // Update first, insert only when no row had that UID. The UNIQUE constraint on address_uid
        // would make a plain insert of an existing UID conflict. For a new UID, rowsUpdated is 0
        // and the row is inserted; on the next save of that UID it is 1 and no insert runs.
        final int rowsUpdated = getDatabase().update(TABLE_NAME, values, AddressBookItemColumns.COLUMN_ADDRESS_UID + " = ?", new String[]{addressBookItem.getAddressUid()});
        if (rowsUpdated < 1) {
            getDatabase().insert(TABLE_NAME, values);
        }
        // The region goes to its own table so the LEFT JOIN in QUERY_GET_ADDRESSES can attach it
        // when the address is read back.
        regionHelper.insertRegion(addressBookItem.getRegion());
    }

    /**
     * Remove an AddressBookItem from the database
     *
     * @param addressBookItem an AddressBookItem
     */
    public void removeAddressBookItem(final AddressBookItem addressBookItem) {
        // Matches the UID exactly with =, unlike the LIKE used by the lookup query. A null entry
        // throws when its UID is read.
        final String where = AddressBookItemColumns.COLUMN_ADDRESS_UID + " = ?";
        final String[] whereArgs = new String[] { addressBookItem.getAddressUid() };
        getDatabase().delete(TABLE_NAME, where, whereArgs);
    }

    /**
     * Columns are only put when there is something to write for region and minimum spend. On the
     * update path in addAddressBookItem, an existing row therefore keeps its old regionId or
     * min_spend when the new entry lacks them, rather than having them cleared.
     */
    private ContentValues toContentValues(final Context context, final AddressBookItem addressBookItem) {
        final ContentValues values = new ContentValues();
        values.put(AddressBookItemColumns.COLUMN_ADDRESS_UID, addressBookItem.getAddressUid());
        values.put(AddressBookItemColumns.COLUMN_USER_ID, addressBookItem.getUserID());
        values.put(AddressBookItemColumns.COLUMN_TITLE, addressBookItem.getTitle());
        values.put(AddressBookItemColumns.COLUMN_TITLE_CODE, addressBookItem.getTitleCode());
        values.put(AddressBookItemColumns.COLUMN_FIRST_NAME, addressBookItem.getFirstName());
        values.put(AddressBookItemColumns.COLUMN_LAST_NAME, addressBookItem.getLastName());
        values.put(AddressBookItemColumns.COLUMN_LINE1, addressBookItem.getLine1());
        values.put(AddressBookItemColumns.COLUMN_LINE2, addressBookItem.getLine2());
        values.put(AddressBookItemColumns.COLUMN_TOWN, addressBookItem.getTown());
        values.put(AddressBookItemColumns.COLUMN_POSTCODE, addressBookItem.getPostalCode());
        values.put(AddressBookItemColumns.COLUMN_COMPANY_NAME, addressBookItem.getCompanyName());
        values.put(AddressBookItemColumns.COLUMN_ADDRESS_TYPE, addressBookItem.getAddressType());
        final Region region = addressBookItem.getRegion();
        // Only the ISO code is stored here. It is the key the read query joins on to
        // regions.isoCode.
        if (region != null) {
            values.put(AddressBookItemColumns.COLUMN_REGION_ID, region.getIsoCode());
        }

        // A missing country is stored as an empty string rather than NULL, so the country column
        // is always written and an update always overwrites it.
        String countryJson = "";
        if (addressBookItem.getCountry() != null) {
            countryJson = JsonFactory.toJson(addressBookItem.getCountry());
        }
        values.put(AddressBookItemColumns.COLUMN_COUNTRY, countryJson);
        values.put(AddressBookItemColumns.COLUMN_ADDRESS_NICKNAME, addressBookItem.getAddressNickName());
        values.put(AddressBookItemColumns.COLUMN_FORMATTED_ADDRESS, addressBookItem.getFormattedAddress());
        values.put(AddressBookItemColumns.COLUMN_DELIVERY_INSTRUCTIONS, addressBookItem.getDeliveryInstructions());
        values.put(AddressBookItemColumns.COLUMN_HOUSE_NUMBER_NAME, addressBookItem.getHouseNumberName());
        values.put(AddressBookItemColumns.COLUMN_COUNTRY_NAME, addressBookItem.getCountryName());
        // Booleans are stored as 1 or 0 so the == 1 checks in the cursor mapper read them back.
        // Default shipping is taken from wasDefaultShipping.
        values.put(AddressBookItemColumns.COLUMN_DEFAULT_BILLING, addressBookItem.isDefaultBilling() ? 1 : 0);
        values.put(AddressBookItemColumns.COLUMN_DEFAULT_SHIPPING, addressBookItem.wasDefaultShipping() ? 1 : 0);
        values.put(AddressBookItemColumns.COLUMN_BOX, addressBookItem.getBox());
        values.put(AddressBookItemColumns.COLUMN_APPLICABLE_FOR_HOME_DELIVERY, addressBookItem.isApplicableForHomeDelivery() ? 1 : 0);
        values.put(AddressBookItemColumns.COLUMN_CURRENT_CART_ADDRESS, addressBookItem.isCurrentCartAddress() ? 1 : 0);
        values.put(AddressBookItemColumns.COLUMN_CODE, addressBookItem.getCode());
        values.put(AddressBookItemColumns.COLUMN_STREET_NAME, addressBookItem.getStreetName());
        values.put(AddressBookItemColumns.COLUMN_LIFT, addressBookItem.isLift() ? 1 : 0);
        values.put(AddressBookItemColumns.COLUMN_FLOOR, addressBookItem.getFloor());
        values.put(AddressBookItemColumns.COLUMN_SPECIAL_ACTION, addressBookItem.isSpecialAction() ? 1 : 0);
        final CartPrice minSpend = addressBookItem.getMinimumOrderAmount();
        // Serialized as JSON so getCartPrice can parse it back with ModelFactory.
        if (minSpend != null) {
            values.put(AddressBookItemColumns.COLUMN_MIN_SPEND, JsonFactory.toJson(minSpend));
        }

        return values;
    }

    /**
     * Returns null for a null or empty cursor, a NULL column, or a value ModelFactory does not
     * turn into an object. Otherwise it casts the parsed object to CartPrice.
     */
    private CartPrice getCartPrice(final Cursor cursor, final String columnName) {
        if (cursor != null && cursor.getCount() > 0) {
            final String json = cursor.getString(cursor.getColumnIndex(columnName));
            if (json != null) {
                final Object cartPrice = ModelFactory.getItem(json, CartPrice.class);
                if (cartPrice != null) {
                    return (CartPrice) cartPrice;
                }
            }
        }
        return null;
    }

    /**
     * Table name handed to DatabaseHelper.
     */
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * CREATE statement handed to DatabaseHelper.
     */
    @Override
    public String getCreateTableSql() {
        return SQL_CREATE_TABLE;
    }

    /**
     * All column names except COLUMN_REGION_ID are private, and Java lets only the enclosing
     * helper reach private members of a nested class. COLUMN_REGION_ID is the only one other code
     * can use.
     */
    public static class AddressBookItemColumns extends DatabaseHelper.DatabaseHelperColumns {
        private static final String COLUMN_ADDRESS_UID = "address_uid";
        private static final String COLUMN_USER_ID = "user_id";
        private static final String COLUMN_TITLE = "title";
        private static final String COLUMN_TITLE_CODE = "title_code";
        private static final String COLUMN_FIRST_NAME = "first_name";
        private static final String COLUMN_LAST_NAME = "last_name";
        private static final String COLUMN_LINE1 = "line1";
        private static final String COLUMN_LINE2 = "line2";
        private static final String COLUMN_TOWN = "town";
        private static final String COLUMN_POSTCODE = "postcode";
        private static final String COLUMN_COUNTRY = "country";
        private static final String COLUMN_ADDRESS_NICKNAME = "address_nickname";
        private static final String COLUMN_FORMATTED_ADDRESS = "formatted_address";
        private static final String COLUMN_HOUSE_NUMBER_NAME = "house_number_name";
        private static final String COLUMN_COUNTRY_NAME = "country_name";
        private static final String COLUMN_DEFAULT_BILLING = "default_billing";
        private static final String COLUMN_DEFAULT_SHIPPING = "default_shipping";
        private static final String COLUMN_BOX = "box";
        private static final String COLUMN_APPLICABLE_FOR_HOME_DELIVERY = "applicable_for_home_delivery";
        private static final String COLUMN_CURRENT_CART_ADDRESS = "current_cart_address";
        private static final String COLUMN_CODE = "code";
        private static final String COLUMN_STREET_NAME = "street_name";
        private static final String COLUMN_LIFT = "lift";
        private static final String COLUMN_FLOOR = "floor";
        private static final String COLUMN_SPECIAL_ACTION = "special_action";
        private static final String COLUMN_MIN_SPEND = "min_spend";
        private static final String COLUMN_COMPANY_NAME = "company_name";
        private static final String COLUMN_ADDRESS_TYPE = "address_type";
        private static final String COLUMN_DELIVERY_INSTRUCTIONS = "delivery_instructions";
        /**
         * Named to match the join condition against regions.isoCode in QUERY_GET_ADDRESSES.
         */
        public static final String COLUMN_REGION_ID = "regionId";
    }
}
