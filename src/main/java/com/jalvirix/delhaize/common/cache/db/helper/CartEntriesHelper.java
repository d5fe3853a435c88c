/*
 * Caches a shopping cart's entries in one SQLite table, one row per entry, with each entry's base
 * and total price flattened into prefixed text columns. Product data is not kept in this table:
 * only the product code is stored, and the product details themselves go through the application's
 * DatabaseModel. updateCartEntries replaces the whole table, and getCartEntries rebuilds CartEntry
 * objects by joining each row back to its product details by code. Writes and reads share only the
 * column names, so both sides must change together.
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

public class CartEntriesHelper extends DatabaseHelper {
    private static final String TABLE_NAME = "cart_entries";
    /**
     * Price fields, the numeric value included, are kept as TEXT and parsed back on read;
     * updatable and zero_picked are INTEGER flags read back as true only when equal to 1. The last
     * column holds the total price's approximate-price symbol despite lacking the total_price_
     * prefix, and getCartEntry reads it under that same name.
     */
    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "product_code TEXT,"
                    + "zero_picked INTEGER,"
                    + "updatable INTEGER,"
                    + "delivered_quantity INTEGER,"
                    + "quantity INTEGER,"
                    + "entry_number INTEGER,"
                    + "base_price_currency_iso TEXT,"
                    + "base_price_value TEXT,"
                    + "base_price_price_type TEXT,"
                    + "base_price_formatted_value TEXT,"
                    + "base_price_currency_symbol TEXT,"
                    + "base_price_int_value TEXT,"
                    + "base_price_fraction_value TEXT,"
                    + "base_price_approximate_price_symbol TEXT,"
                    + "total_price_currency_iso TEXT,"
                    + "total_price_value TEXT,"
                    + "total_price_price_type TEXT,"
                    + "total_price_currency_symbol TEXT,"
                    + "total_price_int_value TEXT,"
                    + "total_price_fraction_value TEXT,"
                    + "total_price_formatted_value TEXT,"
                    + "approximate_price_symbol TEXT"
                    + " )";

    public CartEntriesHelper(DelhaizeDatabase database) {
        super(database);
    }

    /**
     * The table is cleared before anything else, so a null or empty array leaves the cache empty
     * rather than unchanged. Null elements are skipped, so the row count can be lower than the
     * array length.
     */
    public void updateCartEntries(Context context, CartEntry[] cartEntries) {
        removeAllCartEntries();
        if (cartEntries != null && cartEntries.length > 0) {
            ArrayList<ContentValues> contentValues = new ArrayList<>();
            for (CartEntry cartEntry : cartEntries) {
                if (cartEntry != null) {
                    // Each conversion also stores the entry's product details, so those writes
                    // happen one by one before the rows are inserted together below.
                    ContentValues cartEntryContentValue = cartEntryToContentValue(context, cartEntry);
                    contentValues.add(cartEntryContentValue);
                }
            }
            getDatabase().insert(TABLE_NAME, contentValues);
        }
    }

    /**
     * Expects a non-null product on the entry, since its code is read without a check and the same
     * product is stored afterwards.
     */
    private ContentValues cartEntryToContentValue(Context context, CartEntry cartEntry) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("entry_number", cartEntry.getEntryNumber());
        contentValues.put("quantity", cartEntry.getQuantity());
        contentValues.put("delivered_quantity", cartEntry.getDeliveredQty());
        contentValues.put("updatable", cartEntry.getUpdateable());
        contentValues.put("zero_picked", cartEntry.getZeroPicked());
        contentValues.put("product_code", cartEntry.getProduct().getCode());

        final CartPrice basePrice = cartEntry.getBasePrice();
        // When a price is missing its columns stay NULL, and getCartPrice later fills them with
        // defaults, so a round trip yields a default price rather than null.
        if (basePrice != null) {
            contentValues.put("base_price_currency_iso", basePrice.getCurrencyIso());
            contentValues.put("base_price_value", basePrice.getValue());
            contentValues.put("base_price_price_type", basePrice.getPriceType());
            contentValues.put("base_price_formatted_value", basePrice.getFormattedValue());
            // Concatenating with an empty string stores the symbol's string form whatever type
            // getCurrencySymbol returns; the same applies to the total price below.
            contentValues.put("base_price_currency_symbol", "" + basePrice.getCurrencySymbol());
            contentValues.put("base_price_int_value", basePrice.getIntValue());
            contentValues.put("base_price_fraction_value", basePrice.getFractionValue());
            contentValues.put("base_price_approximate_price_symbol", basePrice.getApproximatePriceSymbol());
        }

        final CartPrice totalPrice = cartEntry.getTotalPrice();
        if (totalPrice != null) {
            contentValues.put("total_price_currency_iso", totalPrice.getCurrencyIso());
            contentValues.put("total_price_value", totalPrice.getValue());
            contentValues.put("total_price_price_type", totalPrice.getPriceType());
            contentValues.put("total_price_formatted_value", totalPrice.getFormattedValue());
            contentValues.put("total_price_currency_symbol", "" + totalPrice.getCurrencySymbol());
            contentValues.put("total_price_int_value", totalPrice.getIntValue());
            contentValues.put("total_price_fraction_value", totalPrice.getFractionValue());
            contentValues.put("approximate_price_symbol", totalPrice.getApproximatePriceSymbol());
        }
        // The entry's product details are stored as well
        addProduct(context, cartEntry.getProduct());
        return contentValues;
    }

    /**
     * The context's application object must be a BaseDelhaizeApplication, otherwise the cast
     * throws ClassCastException; the two lookup helpers further down rely on the same cast.
     */
    private void addProduct(Context context, ProductDetails productDetails) {
        final BaseDelhaizeApplication delhaizeApplication = (BaseDelhaizeApplication) context.getApplicationContext();
        final DatabaseModel databaseModel = (DatabaseModel) delhaizeApplication.getModel(DatabaseModel.class);
        databaseModel.addProductDetails(productDetails);
    }

    public void removeAllCartEntries() {
        getDatabase().clearDataFromTable(TABLE_NAME);
    }

    /**
     * Never returns null: an empty table gives a zero-length array. Rows are read in whatever
     * order the unfiltered, unsorted query returns them.
     */
    public CartEntry[] getCartEntries(Context context) {
        Cursor cursor = null;
        CartEntry[] cartEntries;

        try {
            cursor = getDatabase().query(TABLE_NAME, null, null, null, null, null, null);
            if (!cursor.moveToFirst()) {
                cartEntries = new CartEntry[0];
            } else {
                // The array is sized from the cursor count and filled by cursor position, so slot
                // i holds row i; for three rows, positions 0, 1 and 2 fill the whole array with no
                // gaps.
                cartEntries = new CartEntry[cursor.getCount()];

                do {
                    int currentItem = cursor.getPosition();
                    cartEntries[currentItem] = getCartEntry(context, cursor);
                } while (cursor.moveToNext());
            }
        } finally {
            // Closing in finally releases the cursor even when building an entry throws, for
            // example on an unparsable price value.
            if (cursor != null) {
                cursor.close();
            }
        }
        return cartEntries;
    }

    /**
     * Reads one row at the cursor's current position without moving the cursor; getCartEntries
     * does all the stepping.
     */
    private CartEntry getCartEntry(Context context, Cursor cursor) {
        final int entryNo = cursor.getInt(cursor.getColumnIndex("entry_number"));
        final int quantity = cursor.getInt(cursor.getColumnIndex("quantity"));
        final int deliveredQty = cursor.getInt(cursor.getColumnIndex("delivered_quantity"));
        final CartPrice basePrice = getCartPrice(
                cursor,
                "base_price_currency_iso",
                "base_price_value",
                "base_price_price_type",
                "base_price_formatted_value",
                "base_price_currency_symbol",
                "base_price_int_value",
                "base_price_fraction_value",
                "base_price_approximate_price_symbol"
        );
        final CartPrice totalPrice = getCartPrice(
                cursor,
                "total_price_currency_iso",
                "total_price_value",
                "total_price_price_type",
                "total_price_formatted_value",
                "total_price_currency_symbol",
                "total_price_int_value",
                "total_price_fraction_value",
                "approximate_price_symbol"
        );
        final boolean isUpdatable = cursor.getInt(cursor.getColumnIndex("updatable")) == 1;
        final boolean isZeroPicked = cursor.getInt(cursor.getColumnIndex("zero_picked")) == 1;

        final String productCode = cursor.getString(cursor.getColumnIndex("product_code"));
        ProductDetails productDetails = getProductDetails(context, productCode);

        // Product information is attached only when both lookups succeed; a Product found without
        // matching details is discarded.
        Product product = getProduct(context, productCode);

        if(product != null && productDetails != null) {
            productDetails.setProductInformation(product);
        }

        // Falling back to a ProductDetails built from the code alone means every returned entry
        // has product details, even when the product cache lacks that code.
        if(productDetails == null) {
            productDetails = new ProductDetails(productCode);
        }
        return new CartEntry(entryNo, quantity, basePrice, totalPrice, deliveredQty, isUpdatable, isZeroPicked, productDetails);
    }

    private ProductDetails getProductDetails(Context context, String productCode) {
        final BaseDelhaizeApplication delhaizeApplication = (BaseDelhaizeApplication) context.getApplicationContext();
        final DatabaseModel databaseModel = (DatabaseModel) delhaizeApplication.getModel(DatabaseModel.class);
        return databaseModel.getProductDetails(productCode);
    }

    private Product getProduct(Context context, String productCode) {
        final BaseDelhaizeApplication delhaizeApplication = (BaseDelhaizeApplication) context.getApplicationContext();
        final DatabaseModel databaseModel = (DatabaseModel) delhaizeApplication.getModel(DatabaseModel.class);
        return databaseModel.getProduct(productCode);
    }

    /**
     * Receives column names rather than fixed ones so the same mapping serves both the base and
     * the total price columns. Every NULL column is replaced with a default, so the returned
     * CartPrice never holds null text fields.
     */
    private CartPrice getCartPrice(
            Cursor cursor,
            String currencyIsoColumn,
            String valueColumn,
            String priceTypeColumn,
            String formattedValueColumn,
            String currencySymbolColumn,
            String intValueColumn,
            String fractionValueColumn,
            String approximatePriceSymbolColumn) {
        String currencyIso = cursor.getString(cursor.getColumnIndex(currencyIsoColumn));
        currencyIso = currencyIso == null ? "" : currencyIso;
        String valueString = cursor.getString(cursor.getColumnIndex(valueColumn));
        // For example, stored text "2.49" becomes 2.49f and NULL becomes 0f; text that is not a
        // number makes Float.parseFloat throw NumberFormatException.
        float value = valueString != null ? Float.parseFloat(valueString) : 0f;
        String priceType = cursor.getString(cursor.getColumnIndex(priceTypeColumn));
        priceType = priceType == null ? "" : priceType;
        String formattedValue = cursor.getString(cursor.getColumnIndex(formattedValueColumn));
        formattedValue = formattedValue == null ? "" : formattedValue;
        String currencySymbol = cursor.getString(cursor.getColumnIndex(currencySymbolColumn));
        // Unlike the other text fields, which default to an empty string, a missing currency
        // symbol falls back to a fixed hard-coded symbol.
        currencySymbol = currencySymbol == null ? "\u20ac" : currencySymbol;
        String intValue = cursor.getString(cursor.getColumnIndex(intValueColumn));
        // Missing split parts default to "0" and "00", so a price with no stored parts reads as
        // integer part "0" and fraction "00".
        intValue = intValue == null ? "0" : intValue;
        String fractionValue = cursor.getString(cursor.getColumnIndex(fractionValueColumn));
        fractionValue = fractionValue == null ? "00" : fractionValue;
        String approximatePriceSymbol = cursor.getString(cursor.getColumnIndex(approximatePriceSymbolColumn));
        approximatePriceSymbol = approximatePriceSymbol == null ? "" : approximatePriceSymbol;
        return new CartPrice(currencyIso, value, priceType, formattedValue, currencySymbol, intValue, fractionValue, approximatePriceSymbol);
    }

    /**
     * Both overrides give the DatabaseHelper contract this table's name and the same schema string
     * held in SQL_CREATE_TABLE.
     */
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getCreateTableSql() {
        return SQL_CREATE_TABLE;
    }

}
