/*
 * Stores the entries of each list in mylists_entries, with rows keyed by product code and list id,
 * and rebuilds them as ListEntry objects. Writes turn entries into ContentValues and also hand
 * their Product objects to the app's DatabaseModel. Reads fetch the full Product back from that
 * model by code, falling back to a bare Product when none is stored. updateEntry works as an
 * upsert on product code and list id. For schema upgrades, upgradeTables copies all rows into
 * mBackedUpEntry and updateTables reinserts them, so the two must run in that order.
 */
package com.jalvirix.delhaize.common.cache.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.cache.db.DelhaizeDatabase;
import com.jalvirix.delhaize.common.models.DatabaseModel;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.network.api.model.user.ListEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MyListsEntriesHelper extends DatabaseHelper {

    public static final String TABLE_NAME = "mylists_entries";

    /**
     * There is no UNIQUE constraint on product_code and mylist_id. updateEntry updates before it
     * inserts, while addEntries and addEntry insert directly.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME
            + " (" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + MyListsEntriesColumns.COLUMN_PRODUCT_CODE + " TEXT,"
            + MyListsEntriesColumns.COLUMN_MYLIST_ID + " INTEGER,"
            + MyListsEntriesColumns.COLUMN_QUANTITY + " INTEGER,"
            + MyListsEntriesColumns.COLUMN_IS_SYNCED + " INTEGER,"
            + MyListsEntriesColumns.COLUMN_USER_MODIFIED_TIME + " INTEGER )";

    /**
     * Projection shared by every read query in this class.
     */
    private final String[] columns = {
            "_id",
            MyListsEntriesColumns.COLUMN_PRODUCT_CODE,
            MyListsEntriesColumns.COLUMN_MYLIST_ID,
            MyListsEntriesColumns.COLUMN_QUANTITY,
            MyListsEntriesColumns.COLUMN_IS_SYNCED,
            MyListsEntriesColumns.COLUMN_USER_MODIFIED_TIME
    };

    /**
     * Upgrade snapshot mapping each backed-up entry to its list id; null when no backup is
     * pending. Keys are ListEntry objects, so rows that compare equal under ListEntry's equals and
     * hashCode would share one key.
     */
    private HashMap<ListEntry, Integer> mBackedUpEntry = null;

    public MyListsEntriesHelper(final DelhaizeDatabase database) {
        super(database);
    }

    public void clearMyListsEntries() {
        getDatabase().clearDataFromTable(TABLE_NAME);
    }

    /**
     * Nothing is written when entries is null or empty. Otherwise all rows go in one batch insert,
     * then each entry's Product is saved through DatabaseModel so getListEntry can later rebuild
     * it by code. The application context is cast to BaseDelhaizeApplication, so it must be one.
     */
    public void addEntries(Context applicationContext, final ListEntry[] entries,
                           long myListId) {
        ArrayList<ContentValues> values = new ArrayList<>();
        if (entries != null && entries.length > 0) {
            for (ListEntry entry : entries) {
                values.add(toContentValues(myListId, entry));
            }
            getDatabase().insert(TABLE_NAME, values);
            // Same length and order as entries, one Product per entry.
            Product[] productsToAddToDisk = new Product[entries.length];
            int totalProducts = productsToAddToDisk.length;
            for (int i = 0; i < totalProducts; i++) {
                productsToAddToDisk[i] = entries[i].getProduct();
            }
            DatabaseModel model = ((BaseDelhaizeApplication) applicationContext.getApplicationContext()).getModel(DatabaseModel.class);
            model.addProducts(productsToAddToDisk);
        }
    }

    /**
     * Only code, list id, quantity and is_synced are set here. user_modified_time is left
     * unset.
     */
    public void addEntry(final ListEntry entry, long myListId) {
        ContentValues values = new ContentValues();
        if (entry != null) {
            values.put(MyListsEntriesColumns.COLUMN_PRODUCT_CODE,
                    entry.getProduct().getCode());
            values.put(MyListsEntriesColumns.COLUMN_MYLIST_ID, myListId);
            values.put(MyListsEntriesColumns.COLUMN_QUANTITY, entry.getQuantity());
            values.put(MyListsEntriesColumns.COLUMN_IS_SYNCED, entry.isSynced() ? 1 : 0);
        }
        getDatabase().insert(TABLE_NAME, values);
    }

    /**
     * Deletes the rows for one product in one list and returns how many were removed.
     */
    public int removeEntryFromList(final String code, long myListId) {
        String selection = MyListsEntriesColumns.COLUMN_PRODUCT_CODE
                + "= ?" + " AND " + MyListsEntriesColumns.COLUMN_MYLIST_ID + " = ?";
        String[] selectionArgs = {code, Long.toString(myListId)};
        return getDatabase().delete(TABLE_NAME, selection, selectionArgs);
    }

    /**
     * Deletes every entry with this list id and returns the count; an id with no rows deletes
     * nothing.
     */
    public int removeAllEntriesFromList(long myListId) {
        String selection = MyListsEntriesColumns.COLUMN_MYLIST_ID
                + "= ?";
        String[] selectionArgs = {Long.toString(myListId)};
        return getDatabase().delete(TABLE_NAME, selection, selectionArgs);
    }

    /**
     * Entries whose is_synced matches "0", across all lists, or null when none. The DatabaseModel
     * is fetched once and reused for each row.
     */
    public ListEntry[] getUnSyncedEntries(Context applicationContext) {
        ListEntry[] entries = null;
        Cursor cursor = null;
        try {
            // LIKE with "0" and no wildcard matches only values whose text is exactly 0.
            cursor = getDatabase().query(TABLE_NAME, columns,
                    MyListsEntriesColumns.COLUMN_IS_SYNCED + " LIKE ?",
                    new String[]{"0"}, null, null, null);

            if (null != cursor && cursor.getCount() > 0) {
                entries = new ListEntry[cursor.getCount()];
                DatabaseModel databaseModel = ((BaseDelhaizeApplication) applicationContext.getApplicationContext()).getModel(DatabaseModel.class);
                if (cursor.moveToFirst()) {
                    do {
                        int pos = cursor.getPosition();
                        ListEntry item = getListEntry(applicationContext, databaseModel, cursor);
                        entries[pos] = item;
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return entries;
    }

    /**
     * A null or empty productCode returns all entries of the list; otherwise only rows for that
     * code. Returns null, not an empty array, when nothing matches, and MyListsDatabaseHelper
     * turns that into an empty array.
     */
    public ListEntry[] getEntries(Context applicationContext, long myListId,
                                  final String productCode) {
        Cursor cursor = null;
        ListEntry[] entries = null;
        String selection;
        String[] selectionArgs;
        if (TextUtils.isEmpty(productCode)) {
            selection = MyListsEntriesColumns.COLUMN_MYLIST_ID
                    + " = ?";
            selectionArgs = new String[]{Long
                    .toString(myListId)};
        } else {
            selection = MyListsEntriesColumns.COLUMN_MYLIST_ID
                    + " = ?" + " AND " + MyListsEntriesColumns.COLUMN_PRODUCT_CODE + " = ?";
            selectionArgs = new String[]{Long.toString(myListId),
                    productCode};
        }

        try {
            cursor = getDatabase().query(TABLE_NAME, columns, selection, selectionArgs,
                    null, null, null);

            if (null != cursor && cursor.getCount() > 0) {
                entries = new ListEntry[cursor.getCount()];
                DatabaseModel databaseModel = ((BaseDelhaizeApplication) applicationContext.getApplicationContext()).getModel(DatabaseModel.class);
                if (cursor.moveToFirst()) {
                    do {
                        int pos = cursor.getPosition();
                        ListEntry item = getListEntry(applicationContext, databaseModel, cursor);
                        entries[pos] = item;

                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return entries;
    }

    /**
     * Upsert per entry: update the row matching its product code and list id, and insert it if no
     * row changed. Entries not in the array are left alone. Null entries and entries without a
     * Product are skipped.
     */
    public void updateEntry(Context applicationContext, final ListEntry[] entries,
                            long myListId) {
        if (entries != null) {
            ListEntry entry;
            for (ListEntry listEntry : entries) {
                entry = listEntry;
                if (entry != null && entry.getProduct() != null) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(MyListsEntriesColumns.COLUMN_PRODUCT_CODE)
                            .append(" = ? AND ").append(MyListsEntriesColumns.COLUMN_MYLIST_ID)
                            .append(" = ?");
                    ContentValues values = toContentValues(myListId, entry);
                    int databaseRowsModified = getDatabase().update(
                            TABLE_NAME,
                            values,
                            stringBuilder.toString(),
                            new String[]{entry.getProduct().getCode(),
                                    Long.toString(myListId)});

                    // Example: an entry for code A not yet in list 3 updates 0 rows, so it is
                    // inserted. A second call with the same entry then updates that row instead.
                    if (databaseRowsModified <= 0) {
                        getDatabase().insert(TABLE_NAME, values);
                    }
                }
            }

            // Positions match entries, so a null entry leaves a null slot in the array given to
            // addProducts.
            Product[] productsToAddToDisk = new Product[entries.length];
            int totalProducts = productsToAddToDisk.length;
            for (int i = 0; i < totalProducts; i++) {
                if (entries[i] != null) {
                    productsToAddToDisk[i] = entries[i].getProduct();
                }
            }
            DatabaseModel model = ((BaseDelhaizeApplication) applicationContext.getApplicationContext()).getModel(DatabaseModel.class);
            model.addProducts(productsToAddToDisk);

        }
    }

    /**
     * Looks up the full Product by code in the DatabaseModel passed in. If none is stored, it uses
     * a Product built from the code alone, so the entry always has a product.
     */
    private ListEntry getListEntry(Context applicationContext,
                                   DatabaseModel databaseModel,
                                   Cursor cursor) {
        String code = cursor.getString(cursor.getColumnIndex(MyListsEntriesColumns.COLUMN_PRODUCT_CODE));
        int quantity = cursor.getInt(cursor.getColumnIndex(MyListsEntriesColumns.COLUMN_QUANTITY));
        int isSynced = cursor.getInt(cursor.getColumnIndex(MyListsEntriesColumns.COLUMN_IS_SYNCED));
        long userModifiedTime = cursor
                .getLong(cursor.getColumnIndex(MyListsEntriesColumns.COLUMN_USER_MODIFIED_TIME));

        Product product;
        Product[] products = databaseModel.getProducts(new String[]{code}, null);
        if (products != null && products.length > 0) {
            product = products[0];
        } else {
            product = new Product(code);
        }

        return new ListEntry(quantity, product, isSynced == 1, userModifiedTime);
    }

    /**
     * Needs a non-null Product. user_modified_time is filled from getSyncTime, the value
     * getListEntry later passes back in as userModifiedTime.
     */
    private ContentValues toContentValues(long myListId, final ListEntry listEntry) {
        ContentValues values = new ContentValues();
        values.put(MyListsEntriesColumns.COLUMN_PRODUCT_CODE, listEntry
                .getProduct().getCode());
        values.put(MyListsEntriesColumns.COLUMN_MYLIST_ID, myListId);
        values.put(MyListsEntriesColumns.COLUMN_QUANTITY, listEntry.getQuantity());
        values.put(MyListsEntriesColumns.COLUMN_IS_SYNCED, listEntry.isSynced() ? 1 : 0);
        values.put(MyListsEntriesColumns.COLUMN_USER_MODIFIED_TIME, listEntry.getSyncTime());
        return values;
    }

    /**
     * Must only run once mBackedUpEntry exists. It keeps the product code through setProductCode
     * rather than a Product, and that code is what restoreBackup writes back. The list id is read
     * as an int.
     */
    private void prepareBackup(Cursor cursor) {
        int myListId = cursor.getInt(cursor.getColumnIndex(MyListsEntriesColumns.COLUMN_MYLIST_ID));
        String code = cursor.getString(cursor.getColumnIndex(MyListsEntriesColumns.COLUMN_PRODUCT_CODE));
        int quantity = cursor.getInt(cursor.getColumnIndex(MyListsEntriesColumns.COLUMN_QUANTITY));
        int isSynced = cursor.getInt(cursor.getColumnIndex(MyListsEntriesColumns.COLUMN_IS_SYNCED));
        long userModifiedTime = cursor
                .getLong(cursor.getColumnIndex(MyListsEntriesColumns.COLUMN_USER_MODIFIED_TIME));

        ListEntry entry = new ListEntry();
        entry.setQuantity(quantity);
        entry.setSynced(isSynced == 1);
        entry.setSyncTime(userModifiedTime);
        entry.setProductCode(code);

        mBackedUpEntry.put(entry, myListId);
    }

    /**
     * Reads all rows from the given db into a new mBackedUpEntry. With no rows the map is not
     * created here, so a later restoreBackup inserts nothing unless an earlier map remains.
     */
    private ListEntry[] getListEntriesForBackup(SQLiteDatabase db) {
        Cursor cursor = null;
        ListEntry[] entries = null;

        try {
            cursor = db.query(TABLE_NAME, columns,
                    null, null, null, null, null);

            if (null != cursor && cursor.getCount() > 0) {
                entries = new ListEntry[cursor.getCount()];

                mBackedUpEntry = new HashMap<>();
                if (cursor.moveToFirst()) {
                    do {
                        prepareBackup(cursor);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return entries;
    }

    /**
     * Each pair becomes an insert without _id, so restored rows get new _ids while mylist_id keeps
     * the old list id. That id still matches because MyListsDatabaseHelper restores list rows with
     * their original _id.
     */
    private void restoreBackup(SQLiteDatabase db) {
        if (mBackedUpEntry != null) {
            Iterator iterator = mBackedUpEntry.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<ListEntry, Integer> pairs = (Map.Entry) iterator.next();
                ContentValues values = new ContentValues();
                ListEntry entry = pairs.getKey();
                Integer myListId = pairs.getValue();
                if (entry != null) {
                    values.put(MyListsEntriesColumns.COLUMN_PRODUCT_CODE, entry.getProductCode());
                    values.put(MyListsEntriesColumns.COLUMN_MYLIST_ID, myListId);
                    values.put(MyListsEntriesColumns.COLUMN_QUANTITY, entry.getQuantity());
                    values.put(MyListsEntriesColumns.COLUMN_IS_SYNCED, entry.isSynced() ? 1 : 0);
                    values.put(MyListsEntriesColumns.COLUMN_USER_MODIFIED_TIME, entry.getSyncTime());
                }
                db.insert(TABLE_NAME, null, values);
                // Removing each pair after its insert empties the map as the loop goes.
                iterator.remove();
            }
            // The map ends null in both branches, so a second call inserts nothing.
            if (mBackedUpEntry.size() > 0) {
                mBackedUpEntry.clear();
                mBackedUpEntry = null;
            } else {
                mBackedUpEntry = null;
            }
        }
    }

    /**
     * The snapshot must be taken before the base upgrade. The returned array is not used, since
     * the rows are kept in mBackedUpEntry.
     */
    @Override
    public void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        getListEntriesForBackup(db);

        // Do the table upgrade.
        super.upgradeTables(db, oldVersion, newVersion);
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
     * Expected to run after upgradeTables, which fills mBackedUpEntry.
     */
    @Override
    public void updateTables(SQLiteDatabase db) {
        restoreBackup(db);
    }

    /**
     * Column names used alike by the create statement, the projection and the ContentValues keys.
     */
    public static class MyListsEntriesColumns extends DatabaseHelperColumns {
        public static final String COLUMN_PRODUCT_CODE = "product_code";
        public static final String COLUMN_MYLIST_ID = "mylist_id";
        public static final String COLUMN_QUANTITY = "quantity";
        public static final String COLUMN_IS_SYNCED = "is_synced";
        public static final String COLUMN_USER_MODIFIED_TIME = "user_modified_time";
    }

}
