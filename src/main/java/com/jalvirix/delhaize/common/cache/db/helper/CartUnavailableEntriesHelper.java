/*
 * Caches cart entries reported as unavailable in their own SQLite table and merges newly reported
 * entries with the ones already stored. updateCartEntries wipes the table and writes the given
 * entries. While converting each entry it also saves the entry's product details through the
 * application's DatabaseModel. getCartEntries reads the rows back and rejoins each one to its
 * product by code. addUnavailableProductsFromDatabase reads the stored entries, combines them with
 * new available and unavailable lists, and returns the merged array without writing it.
 * updateCartEntries, removeAllCartEntries and the merge all log under the same tag, so the whole
 * flow shows under one filter.
 */
package com.jalvirix.delhaize.common.cache.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.cache.db.DelhaizeDatabase;
import com.jalvirix.delhaize.common.models.DatabaseModel;
import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;
import com.jalvirix.delhaize.common.network.api.model.cart.CartPrice;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A helper class for working with the Delhaize database. This class contains methods for interacting
 * with the database.
 */

public class CartUnavailableEntriesHelper extends DatabaseHelper {

    /**
     * Table name used by the create statement, every query and getTableName. The schema matches
     * the partially-in-stock table minus available_quantity. The total price's approximate symbol
     * sits in the unprefixed approximate_price_symbol column, amounts are TEXT, and nothing
     * enforces unique product codes.
     */
    private static final String TABLE_NAME = "cart_unavailable_entries";

    /** SQL for creating the database table. */
    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE " +
                    TABLE_NAME + " " +
                    "(" +
                    "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "product_code" + " TEXT," +
                    "zero_picked" + " INTEGER," +
                    "updatable" + " INTEGER," +
                    "delivered_quantity" + " INTEGER," +
                    "quantity" + " INTEGER," +
                    "entry_number" + " INTEGER," +
                    "base_price_currency_iso" + " TEXT," +
                    "base_price_value" + " TEXT," +
                    "base_price_price_type" + " TEXT," +
                    "base_price_formatted_value" + " TEXT," +
                    "base_price_currency_symbol" + " TEXT," +
                    "base_price_int_value" + " TEXT," +
                    "base_price_fraction_value" + " TEXT," +
                    "base_price_approximate_price_symbol" + " TEXT," +
                    "total_price_currency_iso" + " TEXT," +
                    "total_price_value" + " TEXT," +
                    "total_price_price_type" + " TEXT," +
                    "total_price_currency_symbol" + " TEXT," +
                    "total_price_int_value" + " TEXT," +
                    "total_price_fraction_value" + " TEXT," +
                    "total_price_formatted_value" + " TEXT," +
                    "approximate_price_symbol" + " TEXT" +
                    " )";


    public CartUnavailableEntriesHelper(final DelhaizeDatabase database) {
        super(database);
    }

    /**
     * Replaces the table contents rather than merging them. The table is cleared first, so a null
     * or empty array leaves it empty. Every element is converted with no null check, and all rows
     * go to the database in one insert call.
     */
    public void updateCartEntries(final Context context, final CartEntry[] cartEntries) {
        removeAllCartEntries();

        if (cartEntries != null && cartEntries.length > 0) {
            Log.d("addUnavailableProductsFromDatabase", "updateCartEntries() new size = " + cartEntries.length);
            ArrayList<ContentValues> cartEntrysToAdd = new ArrayList<>();
            for (CartEntry entry : cartEntries) {
                ContentValues cartEntryValue = cartEntryToContentValue(context, entry);
                cartEntrysToAdd.add(cartEntryValue);
            }

            getDatabase().insert(TABLE_NAME, cartEntrysToAdd);
        }
    }

    /**
     * Merges three sources by product code and returns the result without touching the table. The
     * new unavailable entries come first, in their given order. Each stored entry is then appended
     * unless its code appears among the new available entries or in the list being built. Example:
     * new unavailable [A], new available [B] and stored [A, B, C, C] give [A (the new one), C].
     * Null or empty arrays count as empty lists, and only the product code decides a match.
     */
    public CartEntry[] addUnavailableProductsFromDatabase(final Context context,
                                                          final CartEntry[] newUnavailableEntries,
                                                          final CartEntry[] newAvailableEntries) {
        Log.d ("addUnavailableProductsFromDatabase", "^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^START");

        List<CartEntry> newAvailableCartEntries = new ArrayList<>();
        List<CartEntry> oldCartEntries = new ArrayList<>();

        if (newAvailableEntries != null && newAvailableEntries.length > 0) {
            Collections.addAll (newAvailableCartEntries, newAvailableEntries);
        }

        List<CartEntry> unavailableEntriesToSaveToDisk = new ArrayList<>();
        if (newUnavailableEntries != null && newUnavailableEntries.length > 0) {
            Collections.addAll (unavailableEntriesToSaveToDisk, newUnavailableEntries);
        }

        Log.d ("addUnavailableProductsFromDatabase", "Number of entries to save to disk = "+unavailableEntriesToSaveToDisk.size());

        // Reads the stored entries before any change. getCartEntries returns an empty array, not
        // null, when the table has no rows.
        final CartEntry[] entries = getCartEntries(context);

        Log.d ("addUnavailableProductsFromDatabase", "fromDB.length = "+entries.length);
        if (entries != null) {
            Collections.addAll(oldCartEntries, entries);
        }

		Log.d ("addUnavailableProductsFromDatabase", "************************************ \nLooping through the OLD entries to find duplicates.....");

        // The list being built grows inside this loop, so a stored entry is also dropped when an
        // earlier stored entry with the same code was already kept. Stored duplicates therefore
        // collapse to the first one.
        for (CartEntry oldCartEntry : oldCartEntries) {
            boolean foundInAvailableAndUnavailableEntries = false;
            String oldCartEntryProdCode = oldCartEntry.getProduct().getCode();
            // A stored entry whose product is now reported available is not kept as unavailable.
            for (CartEntry newAvailableCartEntry : newAvailableCartEntries) {
                String newAvailableCartEntryProdCode = newAvailableCartEntry.getProduct().getCode();
                if (oldCartEntryProdCode.equals(newAvailableCartEntryProdCode)) {
                    Log.d ("addUnavailableProductsFromDatabase", "foundInAvailableAndUnavailableEntries = true "+oldCartEntryProdCode+" | "+newAvailableCartEntryProdCode);
                    foundInAvailableAndUnavailableEntries = true;
                    break;
                }
            }

            boolean foundInNewUnavailableAndOldUnavailableEntries = false;
            // A newly reported unavailable entry takes the place of a stored one with the same
            // code, because the new one is already in the list.
            for (CartEntry newCartEntryToSaveToDisk : unavailableEntriesToSaveToDisk) {
                String newCartEntryProdCode = newCartEntryToSaveToDisk.getProduct().getCode();

				Log.d ("addUnavailableProductsFromDatabase", oldCartEntryProdCode+" | "+newCartEntryProdCode);

				if (oldCartEntryProdCode.equals(newCartEntryProdCode)) {
					Log.d ("addUnavailableProductsFromDatabase", "foundInNewUnavailableAndOldUnavailableEntries = true "+oldCartEntryProdCode+" | "+newCartEntryProdCode);
					foundInNewUnavailableAndOldUnavailableEntries = true;
                    break;
                }
            }

			Log.d ("addUnavailableProductsFromDatabase", "foundIn Available And UnavailableEntries = "+foundInAvailableAndUnavailableEntries);
			Log.d ("addUnavailableProductsFromDatabase", "foundIn NewUnavailable And OldUnavailableEntries = "+foundInNewUnavailableAndOldUnavailableEntries);

			if (!foundInNewUnavailableAndOldUnavailableEntries && !foundInAvailableAndUnavailableEntries) {
                // Product is not duplicate
                unavailableEntriesToSaveToDisk.add (oldCartEntry);
				Log.d ("addUnavailableProductsFromDatabase", "OLD Unavailable entry being added.... "+oldCartEntry.getProduct().getCode()+" | "+oldCartEntry.getProduct().getName());
			}
        }

        Log.d ("addUnavailableProductsFromDatabase", "Finished looping, new size = "+unavailableEntriesToSaveToDisk.size());

        // The target array is sized to the list, so toArray fills it directly and returns it.
        return unavailableEntriesToSaveToDisk.toArray(new CartEntry[unavailableEntriesToSaveToDisk.size()]);
    }

    /**
     * Maps one entry to a row keyed by column name; the entry and its product must be non-null.
     * Unlike the partially-in-stock helper, this one writes no available quantity. A null price
     * leaves its eight columns as SQL NULL, and getCartPrice reads those back as a zero-value
     * price with defaults.
     */
    private ContentValues cartEntryToContentValue(final Context context, final CartEntry cartEntry) {
        ContentValues cartEntryValues = new ContentValues();
        cartEntryValues.put("entry_number", cartEntry.getEntryNumber());
        cartEntryValues.put("quantity", cartEntry.getQuantity());
        cartEntryValues.put("delivered_quantity", cartEntry.getDeliveredQty());
        cartEntryValues.put("updatable", cartEntry.getUpdateable());
        cartEntryValues.put("zero_picked", cartEntry.getZeroPicked());
        cartEntryValues.put("product_code", cartEntry.getProduct().getCode());

        CartPrice basePrice = cartEntry.getBasePrice();
        if (basePrice != null) {
            cartEntryValues.put("base_price_currency_iso", basePrice.getCurrencyIso());
            cartEntryValues.put("base_price_value", basePrice.getValue());
            cartEntryValues.put("base_price_price_type", basePrice.getPriceType());
            cartEntryValues.put("base_price_formatted_value", basePrice.getFormattedValue());
            // Concatenating with an empty string stores the symbol as text, whatever type the
            // getter returns.
            cartEntryValues.put("base_price_currency_symbol", "" + basePrice.getCurrencySymbol());
            cartEntryValues.put("base_price_int_value", basePrice.getIntValue());
            cartEntryValues.put("base_price_fraction_value", basePrice.getFractionValue());
            cartEntryValues.put("base_price_approximate_price_symbol", basePrice.getApproximatePriceSymbol());
        }

        CartPrice totalPrice = cartEntry.getTotalPrice();
        if (totalPrice != null) {
            cartEntryValues.put("total_price_currency_iso", totalPrice.getCurrencyIso());
            cartEntryValues.put("total_price_value", totalPrice.getValue());
            cartEntryValues.put("total_price_price_type", totalPrice.getPriceType());
            cartEntryValues.put("total_price_formatted_value", totalPrice.getFormattedValue());
            cartEntryValues.put("total_price_currency_symbol", "" + totalPrice.getCurrencySymbol());
            cartEntryValues.put("total_price_int_value", totalPrice.getIntValue());
            cartEntryValues.put("total_price_fraction_value", totalPrice.getFractionValue());
            // The total price's approximate symbol is written to the unprefixed column, which
            // getCartEntry passes when reading the total price.
            cartEntryValues.put("approximate_price_symbol", totalPrice.getApproximatePriceSymbol());
        }

        // Saving the whole product here lets getCartEntry rebuild it later from the stored code
        // alone.
        addProduct(context, cartEntry.getProduct());

        return cartEntryValues;
    }

    /**
     * The context's application must be a BaseDelhaizeApplication, or the cast throws
     * ClassCastException.
     */
    private void addProduct(final Context context, final ProductDetails product) {
        DatabaseModel model = ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class);
        model.addProductDetails(product);
    }

    /**
     * Empties this table only. updateCartEntries calls it before inserting, so each update starts
     * from an empty table.
     */
    public void removeAllCartEntries() {
		Log.d ("addUnavailableProductsFromDatabase", "removeAllCartEntries()");
		getDatabase().clearDataFromTable(TABLE_NAME);
    }

    /**
     * Returns every stored row as a CartEntry, or an empty array (never null) when there are no
     * rows. Each entry is placed at the cursor's position in an array sized from the cursor's
     * count, so three rows fill indexes 0 to 2 in cursor order. The finally block closes the
     * cursor even when building an entry throws.
     */
    public CartEntry[] getCartEntries(final Context context) {
        Cursor cursor = null;
        try {

            cursor = getDatabase().query(
                TABLE_NAME,
                null,
                null,
                null,
                null,
                null,
                null);

            // Loop through every result and return
            if (cursor.moveToFirst()) {
                CartEntry[] entries = new CartEntry[cursor.getCount()];
                do {
                    // add the entry to the array at the correct position
                    final int currentItem = cursor.getPosition();
                    entries[currentItem] = getCartEntry(context, cursor);
                } while (cursor.moveToNext());

                return entries;
            }

            return new CartEntry[0];
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Rebuilds one entry from the cursor's current row, so the cursor must already be on a row.
     * Each flag is true only when the stored integer is exactly 1. No available quantity is read,
     * matching the schema.
     */
    private CartEntry getCartEntry(final Context context, final Cursor cursor) {
        int entryNumber = cursor.getInt(cursor.getColumnIndex("entry_number"));
        int quantity = cursor.getInt(cursor.getColumnIndex("quantity"));
        int deliveredQuantity = cursor.getInt(cursor.getColumnIndex("delivered_quantity"));

        CartPrice basePrice = getCartPrice(cursor, "base_price_currency_iso", "base_price_value", "base_price_price_type", "base_price_formatted_value",
                                           "base_price_currency_symbol",
                                           "base_price_int_value", "base_price_fraction_value", "base_price_approximate_price_symbol");
        CartPrice totalPrice = getCartPrice(cursor, "total_price_currency_iso", "total_price_value", "total_price_price_type", "total_price_formatted_value",
                                            "total_price_currency_symbol",
                                            "total_price_int_value", "total_price_fraction_value", "approximate_price_symbol");

        boolean updatable = cursor.getInt(cursor.getColumnIndex("updatable")) == 1;
        boolean zeroPicked = cursor.getInt(cursor.getColumnIndex("zero_picked")) == 1;

        String productCode = cursor.getString(cursor.getColumnIndex("product_code"));
        // Only the product code is stored, so the full product details come from the model.
        ProductDetails productDetails = getProduct(context, productCode);
        // if we couldn't find it in the database, create a new Product
        if (productDetails == null) {
            productDetails = new ProductDetails(productCode);
        }

        return new CartEntry(entryNumber, quantity, basePrice, totalPrice, deliveredQuantity, updatable, zeroPicked, productDetails);
    }

    private ProductDetails getProduct(final Context context, final String code) {
        final DatabaseModel model = ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class);
        return model.getProductDetails(code);
    }

    /**
     * Reads one price from the eight named columns, so the same method serves both base and total
     * prices. Every field falls back when its column is SQL NULL, so a CartPrice is always
     * returned. A row with no stored price reads as value 0, symbol "€", int part "0", fraction
     * "00" and empty strings elsewhere.
     */
    private CartPrice getCartPrice(final Cursor cursor, final String currencyIso, final String value,
            final String priceType, final String formattedValue, final String currencySymbol,
            final String intValue, final String fractionValue, final String approximatePriceSymbol) {
        String currencyIsoValue = cursor.getString(cursor.getColumnIndex(currencyIso));
        // support the case where there is a null value
        if (currencyIsoValue == null) {
            currencyIsoValue = "";
        }

        float floatValue = 0;
        String valueValue = cursor.getString(cursor.getColumnIndex(value));
        if (valueValue != null) {
            // The amount is stored as TEXT. Anything Float.parseFloat cannot parse throws
            // NumberFormatException, which propagates out of getCartEntries after its cursor is
            // closed.
            floatValue = Float.parseFloat(valueValue);
        }

        String priceTypeValue = cursor.getString(cursor.getColumnIndex(priceType));
        // support the case where there is a null value
        if (priceTypeValue == null) {
            priceTypeValue = "";
        }

        String formattedValueValue = cursor.getString(cursor.getColumnIndex(formattedValue));
        // support the case where there is a null value
        if (formattedValueValue == null) {
            formattedValueValue = "";
        }

        String currencySymbolValue = cursor.getString(cursor.getColumnIndex(currencySymbol));
        // support the case where there is a null value
        if (currencySymbolValue == null) {
            // A missing symbol becomes the euro sign, unlike the other text fields, which fall
            // back to an empty string.
            currencySymbolValue = "€";
        }

        String intValueValue = cursor.getString(cursor.getColumnIndex(intValue));
        // support the case where there is a null value
        if (intValueValue == null) {
            // Together with the "00" fraction default below, a missing price splits into a zero
            // whole part and a two-digit zero fraction.
            intValueValue = "0";
        }

        String fractionValueValue = cursor.getString(cursor.getColumnIndex(fractionValue));
        // support the case where there is a null value
        if (fractionValueValue == null) {
            fractionValueValue = "00";
        }

        String approxPriceSymbolValue = cursor.getString(cursor.getColumnIndex(approximatePriceSymbol));
        // support the case where there is a null value
        if (approxPriceSymbolValue == null) {
            approxPriceSymbolValue = "";
        }

        return new CartPrice(currencyIsoValue, floatValue, priceTypeValue, formattedValueValue,
                             currencySymbolValue, intValueValue, fractionValueValue, approxPriceSymbolValue);
    }

    /**
     * The table name and create statement handed to DatabaseHelper come straight from the
     * constants above.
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
