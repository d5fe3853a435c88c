/*
 * Caches the line items of orders in a local SQLite table, one row per entry, linked to its order
 * by an order-number column. updateCartEntries replaces every stored row of one order with the
 * given entries. It turns each entry into ContentValues and also hands the entry's product to the
 * application's DatabaseModel. getOrderEntries reads the rows back and rebuilds CartEntry objects,
 * fetching each product from that same DatabaseModel by its code. Each entry carries two prices,
 * base and total, each flattened into eight parallel columns and rebuilt by one shared reader that
 * fills defaults for empty columns.
 */
package com.jalvirix.delhaize.common.cache.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.cache.db.DelhaizeDatabase;
import com.jalvirix.delhaize.common.models.DatabaseModel;
import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;
import com.jalvirix.delhaize.common.network.api.model.cart.CartPrice;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductDetails;

import java.util.ArrayList;

/**
 * Overrides getTableName and getCreateTableSql to describe the order_entries table to the
 * DatabaseHelper base class, which supplies the database through getDatabase(); the helper keeps
 * no state of its own, so every call works directly against the table.
 */
public class OrderEntriesHelper extends DatabaseHelper {
    /**
     * Used by every insert, delete and query here and returned by getTableName; rows created under
     * a different name would not be found by these methods.
     */
    private static final String TABLE_NAME = "order_entries";

    /**
     * Price amounts are stored as TEXT and parsed back with Float.parseFloat. Base and total price
     * each have their own columns.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME +
                                                   " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                                   OrderEntryColumns.COLUMN_PRODUCT_CODE + " TEXT," +
                                                   OrderEntryColumns.COLUMN_ZEROPICKED + " INTEGER," +
                                                   OrderEntryColumns.COLUMN_UPDATABLE + " INTEGER," +
                                                   OrderEntryColumns.COLUMN_DELIVERED_QTY + " INTEGER," +
                                                   OrderEntryColumns.COLUMN_QUANTITY + " INTEGER," +
                                                   OrderEntryColumns.COLUMN_ENTRYNUMBER + " INTEGER," +
                                                   OrderEntryColumns.COLUMN_ORDER_NUMBER + " TEXT," +
                                                   OrderEntryColumns.COLUMN_BASE_PRICE_CURRENCY_ISO + " TEXT," +
                                                   OrderEntryColumns.COLUMN_BASE_PRICE_VALUE + " TEXT," +
                                                   OrderEntryColumns.COLUMN_BASE_PRICE_PRICE_TYPE + " TEXT," +
                                                   OrderEntryColumns.COLUMN_BASE_PRICE_FORMATTED_VALUE + " TEXT," +
                                                   OrderEntryColumns.COLUMN_BASE_PRICE_CURRENCY_SYMBOL + " TEXT," +
                                                   OrderEntryColumns.COLUMN_BASE_PRICE_INT_VALUE + " TEXT," +
                                                   OrderEntryColumns.COLUMN_BASE_PRICE_FRACTION_VALUE + " TEXT," +
                                                   OrderEntryColumns.COLUMN_BASE_PRICE_APPROX_PRICE_SYMBOL + " TEXT," +
                                                   OrderEntryColumns.COLUMN_TOTAL_PRICE_CURRENCY_ISO + " TEXT," +
                                                   OrderEntryColumns.COLUMN_TOTAL_PRICE_VALUE + " TEXT," +
                                                   OrderEntryColumns.COLUMN_TOTAL_PRICE_PRICE_TYPE + " TEXT," +
                                                   OrderEntryColumns.COLUMN_TOTAL_PRICE_CURRENCY_SYMBOL + " TEXT," +
                                                   OrderEntryColumns.COLUMN_TOTAL_PRICE_INT_VALUE + " TEXT," +
                                                   OrderEntryColumns.COLUMN_TOTAL_PRICE_FRACTION_VALUE + " TEXT," +
                                                   OrderEntryColumns.COLUMN_TOTAL_PRICE_FORMATTED_VALUE + " TEXT," +
                                                   OrderEntryColumns.COLUMN_TOTAL_PRICE_APPROX_PRICE_SYMBOL + " TEXT )";

    /**
     * Only passes the database on to DatabaseHelper; nothing else is set up, so the helper can be
     * used as soon as it is built.
     */
    public OrderEntriesHelper(DelhaizeDatabase database) {
        super(database);
    }

    /**
     * Replaces the stored entries of one order. The delete always runs first, so a null or empty
     * array leaves that order with no rows at all. Null elements are skipped, and the remaining
     * rows are collected into one list that is handed to a single insert call. For example, three
     * entries with one null among them yield two rows, both tagged with orderNumber. The context
     * is needed only so that each entry's product can be written to DatabaseModel.
     */
    public void updateCartEntries(Context context, CartEntry[] entries, String orderNumber) {
        clearAllEntries(orderNumber);
        if (entries != null && entries.length > 0) {

            ArrayList<ContentValues> values = new ArrayList<ContentValues>();
            for (CartEntry entry : entries) {
                if (entry != null) {
                    ContentValues contentValues = cartEntryToContentValue(context, entry, orderNumber);
                    values.add(contentValues);
                }
            }
            getDatabase().insert(TABLE_NAME, values);
        }
    }

    /**
     * Flattens one entry into a row. Scalar fields are copied directly, and the product is stored
     * only as its code, because addProduct keeps the full product in DatabaseModel. Each price
     * block is written only when that price is non-null. A missing price therefore leaves its
     * eight columns NULL, and getCartPrice later fills them with defaults instead of returning
     * null. entry.getProduct() is dereferenced here, so every entry passed in needs a product.
     */
    private ContentValues cartEntryToContentValue(Context context, CartEntry entry,
                                                  String orderNumber) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(OrderEntryColumns.COLUMN_ORDER_NUMBER, orderNumber);
        contentValues.put(OrderEntryColumns.COLUMN_ENTRYNUMBER, entry.getEntryNumber());
        contentValues.put(OrderEntryColumns.COLUMN_QUANTITY, entry.getQuantity());
        contentValues.put(OrderEntryColumns.COLUMN_DELIVERED_QTY, entry.getDeliveredQty());
        // These flags go into INTEGER columns, and getOrderEntry reads them back as true only when
        // the stored value is exactly 1.
        contentValues.put(OrderEntryColumns.COLUMN_UPDATABLE, entry.getUpdateable());
        contentValues.put(OrderEntryColumns.COLUMN_ZEROPICKED, entry.getZeroPicked());

        // The code is the only link between this row and the product data kept in DatabaseModel;
        // getOrderEntry looks the product up by it.
        contentValues.put(OrderEntryColumns.COLUMN_PRODUCT_CODE, entry.getProduct().getCode());
        CartPrice basePrice = entry.getBasePrice();
        if (basePrice != null) {
            contentValues.put(OrderEntryColumns.COLUMN_BASE_PRICE_CURRENCY_ISO, basePrice.getCurrencyIso());
            contentValues.put(OrderEntryColumns.COLUMN_BASE_PRICE_VALUE, basePrice.getValue());
            contentValues.put(OrderEntryColumns.COLUMN_BASE_PRICE_PRICE_TYPE, basePrice.getPriceType());
            contentValues.put(OrderEntryColumns.COLUMN_BASE_PRICE_FORMATTED_VALUE, basePrice.getFormattedValue());
            // Concatenating with an empty string turns the symbol into a String before it is put,
            // whatever type the getter returns.
            contentValues.put(OrderEntryColumns.COLUMN_BASE_PRICE_CURRENCY_SYMBOL, "" + basePrice.getCurrencySymbol());
            contentValues.put(OrderEntryColumns.COLUMN_BASE_PRICE_INT_VALUE, basePrice.getIntValue());
            contentValues.put(OrderEntryColumns.COLUMN_BASE_PRICE_FRACTION_VALUE, basePrice.getFractionValue());
            contentValues.put(OrderEntryColumns.COLUMN_BASE_PRICE_APPROX_PRICE_SYMBOL, basePrice.getApproximatePriceSymbol());
        }

        CartPrice totalPrice = entry.getTotalPrice();
        if (totalPrice != null) {
            contentValues.put(OrderEntryColumns.COLUMN_TOTAL_PRICE_CURRENCY_ISO, totalPrice.getCurrencyIso());
            contentValues.put(OrderEntryColumns.COLUMN_TOTAL_PRICE_VALUE, totalPrice.getValue());
            contentValues.put(OrderEntryColumns.COLUMN_TOTAL_PRICE_PRICE_TYPE, totalPrice.getPriceType());
            contentValues.put(OrderEntryColumns.COLUMN_TOTAL_PRICE_FORMATTED_VALUE, totalPrice.getFormattedValue());
            contentValues.put(OrderEntryColumns.COLUMN_TOTAL_PRICE_CURRENCY_SYMBOL, "" + totalPrice.getCurrencySymbol());
            contentValues.put(OrderEntryColumns.COLUMN_TOTAL_PRICE_INT_VALUE, totalPrice.getIntValue());
            contentValues.put(OrderEntryColumns.COLUMN_TOTAL_PRICE_FRACTION_VALUE, totalPrice.getFractionValue());
            contentValues.put(OrderEntryColumns.COLUMN_TOTAL_PRICE_APPROX_PRICE_SYMBOL, totalPrice.getApproximatePriceSymbol());
        }
        // This side effect sends the entry's full product to DatabaseModel, so getProduct can
        // later find it by the code stored above. It runs once per entry, so a product that
        // appears on several entries is added several times.
        addProduct(context, entry.getProduct());
        return contentValues;
    }

    /**
     * Takes DatabaseModel from the application object, which must be a BaseDelhaizeApplication or
     * the cast throws. The product goes in wrapped in a one-element array; placing a
     * ProductDetails in a Product[] compiles only because ProductDetails is a Product.
     */
    private void addProduct(Context context, ProductDetails product) {
        DatabaseModel databaseModel = ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class);
        databaseModel.addProducts(new Product[]{product});
    }

    /**
     * Empties the whole table, removing the entries of every order, unlike the overload below,
     * which removes only one order's entries.
     */
    public void clearAllEntries() {
        getDatabase().clearDataFromTable(TABLE_NAME);
    }

    /**
     * Deletes only the rows whose order number equals the argument; rows of other orders stay.
     * updateCartEntries calls this before inserting, so an order's entries are not duplicated when
     * it is saved again.
     */
    public void clearAllEntries(String orderNumber) {
        getDatabase().delete(TABLE_NAME, OrderEntryColumns.COLUMN_ORDER_NUMBER + " = ?", new String[]{orderNumber});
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
     * Returns the stored entries of one order, or of every order when orderNumber is null, because
     * no WHERE clause is built in that case. The result is never null: no matching rows, or a null
     * cursor, give an empty array. Each entry is stored at its cursor position, so the array
     * follows the query's row order; with no ORDER BY, that is whatever order SQLite returns. For
     * example, three matching rows land at indexes 0, 1 and 2 of an array of length 3. The finally
     * block closes the cursor even if building an entry throws.
     */
    public CartEntry[] getOrderEntries(final Context context, String orderNumber) {
        String selection = null;
        String[] selectionArgs = null;
        if (orderNumber != null) {
            selection = OrderEntryColumns.COLUMN_ORDER_NUMBER + " = ?";
            selectionArgs = new String[]{orderNumber};
        }
        Cursor cursor = null;
        CartEntry[] entries;
        try {
            // A null projection selects all columns, which getOrderEntry needs because it reads
            // nearly all of them by name.
            cursor = getDatabase().query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                entries = new CartEntry[cursor.getCount()];
                do {
                    int currentItem = cursor.getPosition();
                    entries[currentItem] = getOrderEntry(context, cursor);
                } while (cursor.moveToNext());
            } else {
                entries = new CartEntry[0];
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return entries;
    }

    /**
     * Rebuilds one entry from the cursor's current row, so the caller must have positioned the
     * cursor. Columns are found by name, so their order in the schema does not matter. Both prices
     * come from getCartPrice and are never null here, even for an entry that was saved without
     * them.
     */
    private CartEntry getOrderEntry(final Context context, final Cursor cursor) {
        final int entryNumber = cursor.getInt(cursor.getColumnIndex(OrderEntryColumns.COLUMN_ENTRYNUMBER));
        final int quantity = cursor.getInt(cursor.getColumnIndex(OrderEntryColumns.COLUMN_QUANTITY));
        final int deliveredQty = cursor.getInt(cursor.getColumnIndex(OrderEntryColumns.COLUMN_DELIVERED_QTY));
        final CartPrice basePrice = getCartPrice(cursor,
                                                 OrderEntryColumns.COLUMN_BASE_PRICE_CURRENCY_ISO,
                                                 OrderEntryColumns.COLUMN_BASE_PRICE_VALUE,
                                                 OrderEntryColumns.COLUMN_BASE_PRICE_PRICE_TYPE,
                                                 OrderEntryColumns.COLUMN_BASE_PRICE_FORMATTED_VALUE,
                                                 OrderEntryColumns.COLUMN_BASE_PRICE_CURRENCY_SYMBOL,
                                                 OrderEntryColumns.COLUMN_BASE_PRICE_INT_VALUE,
                                                 OrderEntryColumns.COLUMN_BASE_PRICE_FRACTION_VALUE,
                                                 OrderEntryColumns.COLUMN_BASE_PRICE_APPROX_PRICE_SYMBOL);

        final CartPrice totalPrice = getCartPrice(cursor,
                                                  OrderEntryColumns.COLUMN_TOTAL_PRICE_CURRENCY_ISO,
                                                  OrderEntryColumns.COLUMN_TOTAL_PRICE_VALUE,
                                                  OrderEntryColumns.COLUMN_TOTAL_PRICE_PRICE_TYPE,
                                                  OrderEntryColumns.COLUMN_TOTAL_PRICE_FORMATTED_VALUE,
                                                  OrderEntryColumns.COLUMN_TOTAL_PRICE_CURRENCY_SYMBOL,
                                                  OrderEntryColumns.COLUMN_TOTAL_PRICE_INT_VALUE,
                                                  OrderEntryColumns.COLUMN_TOTAL_PRICE_FRACTION_VALUE,
                                                  OrderEntryColumns.COLUMN_TOTAL_PRICE_APPROX_PRICE_SYMBOL);

        // Only a stored 1 counts as true; 0 or any other value gives false.
        final boolean updateable = cursor.getInt(cursor.getColumnIndex(OrderEntryColumns.COLUMN_UPDATABLE)) == 1 ? true : false;
        final boolean zeroPicked = cursor.getInt(cursor.getColumnIndex(OrderEntryColumns.COLUMN_ZEROPICKED)) == 1 ? true : false;
        String productCode = cursor.getString(cursor.getColumnIndex(OrderEntryColumns.COLUMN_PRODUCT_CODE));
        // The full product details come from DatabaseModel by code. If DatabaseModel has none, a
        // ProductDetails built from the code alone is used instead, so the rebuilt entry always
        // has a product.
        ProductDetails product = getProduct(context, productCode);
        if (product == null) {
            product = new ProductDetails(productCode);
        }
        CartEntry orderEntry = new CartEntry(entryNumber, quantity, basePrice, totalPrice, deliveredQty, updateable, zeroPicked, product);
        return orderEntry;
    }

    /**
     * Does the same DatabaseModel lookup as addProduct; getOrderEntry handles a null result.
     */
    private ProductDetails getProduct(Context context, String productCode) {
        DatabaseModel databaseModel = ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class);
        return databaseModel.getProductDetails(productCode);
    }

    private CartPrice getCartPrice(Cursor cursor, String currencyIsoColumn,
                                   String valueColumn,
                                   String priceTypeColumn,
                                   String formattedValueColumn,
                                   String currencySymbolColumn,
                                   String intValueColumn,
                                   String fractionValueColumn,
                                   String approxPriceSymbolColumn) {
        String currencyIso = cursor.getString(cursor.getColumnIndex(currencyIsoColumn));
        if (currencyIso == null) {
            currencyIso = "";
        }
        // The amount is kept as TEXT. A non-null value goes through Float.parseFloat, so stored
        // text that is not a number throws here and ends the whole getOrderEntries call.
        String sValue = cursor.getString(cursor.getColumnIndex(valueColumn));
        float value = 0;
        if (sValue != null) {
            value = Float.parseFloat(sValue);
        }
        String priceType = cursor.getString(cursor.getColumnIndex(priceTypeColumn));
        if (priceType == null) {
            priceType = "";
        }
        String formattedValue = cursor.getString(cursor.getColumnIndex(formattedValueColumn));
        if (formattedValue == null) {
            formattedValue = "";
        }

        String currencySymbol = cursor.getString(cursor.getColumnIndex(currencySymbolColumn));
        if (currencySymbol == null) {
            currencySymbol = "\u20ac";
        }

        String intValue = cursor.getString(cursor.getColumnIndex(intValueColumn));
        if (intValue == null) {
            intValue = "0";
        }
        String fractionValue = cursor.getString(cursor.getColumnIndex(fractionValueColumn));
        if (fractionValue == null) {
            fractionValue = "00";
        }
        String approxPriceSymbol = cursor.getString(cursor.getColumnIndex(approxPriceSymbolColumn));
        if (approxPriceSymbol == null) {
            approxPriceSymbol = "";
        }
        CartPrice cartPrice = new CartPrice(currencyIso, value, priceType, formattedValue, currencySymbol, intValue, fractionValue, approxPriceSymbol);
        return cartPrice;
    }

    /**
     * Holds the table's column names. The constants are private, so only code inside
     * OrderEntriesHelper can use them even though this class is public.
     */
    public static class OrderEntryColumns extends DatabaseHelperColumns {

        private static final String COLUMN_PRODUCT_CODE = "product_code";
        private static final String COLUMN_ZEROPICKED = "zero_picked";
        private static final String COLUMN_UPDATABLE = "updatable";
        private static final String COLUMN_DELIVERED_QTY = "delivered_quantity";
        private static final String COLUMN_QUANTITY = "quantity";
        private static final String COLUMN_ENTRYNUMBER = "entry_number";
        /**
         * Links each entry row to its order; clearAllEntries(String) and getOrderEntries both
         * filter on this column.
         */
        private static final String COLUMN_ORDER_NUMBER = "order_number";

        // Base price
        private static final String COLUMN_BASE_PRICE_CURRENCY_ISO = "base_price_currency_iso";
        private static final String COLUMN_BASE_PRICE_VALUE = "base_price_value";
        private static final String COLUMN_BASE_PRICE_PRICE_TYPE = "base_price_price_type";
        private static final String COLUMN_BASE_PRICE_FORMATTED_VALUE = "base_price_formatted_value";
        private static final String COLUMN_BASE_PRICE_CURRENCY_SYMBOL = "base_price_currency_symbol";
        private static final String COLUMN_BASE_PRICE_INT_VALUE = "base_price_int_value";
        private static final String COLUMN_BASE_PRICE_FRACTION_VALUE = "base_price_fraction_value";
        private static final String COLUMN_BASE_PRICE_APPROX_PRICE_SYMBOL = "base_price_approximate_price_symbol";

        // Total Price
        private static final String COLUMN_TOTAL_PRICE_CURRENCY_ISO = "total_price_currency_iso";
        private static final String COLUMN_TOTAL_PRICE_VALUE = "total_price_value";
        private static final String COLUMN_TOTAL_PRICE_PRICE_TYPE = "total_price_price_type";
        private static final String COLUMN_TOTAL_PRICE_CURRENCY_SYMBOL = "total_price_currency_symbol";
        private static final String COLUMN_TOTAL_PRICE_INT_VALUE = "total_price_int_value";
        private static final String COLUMN_TOTAL_PRICE_FRACTION_VALUE = "total_price_fraction_value";
        private static final String COLUMN_TOTAL_PRICE_FORMATTED_VALUE = "total_price_formatted_value";
        private static final String COLUMN_TOTAL_PRICE_APPROX_PRICE_SYMBOL = "approximate_price_symbol";
    }

}
