/*
 * Caches catalog products in one local SQLite table, one row per product code. Nested price and
 * stock fields are flattened into their own columns, and arrays (images, gallery images,
 * promotions, categories, mobile fees) are stored as JSON text. addProducts turns each Product
 * into ContentValues with toContentValues and upserts it by code. The read methods query the table
 * and rebuild every row with the private cursor-based getProduct, so the writer and the reader
 * must stay in step column by column. Caller sort keys become ORDER BY clauses in getSortOrderBy,
 * and getProducts can instead keep the order of the ids it was given.
 */
package com.jalvirix.delhaize.common.cache.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.cache.db.DelhaizeDatabase;
import com.jalvirix.delhaize.common.network.api.model.JsonFactory;
import com.jalvirix.delhaize.common.network.api.model.ModelFactory;
import com.jalvirix.delhaize.common.network.api.model.catalog.Image;
import com.jalvirix.delhaize.common.network.api.model.catalog.MobileFees;
import com.jalvirix.delhaize.common.network.api.model.catalog.Price;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductCategory;
import com.jalvirix.delhaize.common.network.api.model.catalog.Promotion;
import com.jalvirix.delhaize.common.network.api.model.catalog.Stock;
import com.jalvirix.delhaize.common.utils.Utils;

import java.util.Locale;

public class ProductsHelper extends DatabaseHelper {

    private static final String TABLE_NAME = "products";

    /**
     * code carries no UNIQUE constraint, so one row per code is kept only by addProducts updating
     * before it inserts. BOOLEAN columns hold the 1/0 integers written by toContentValues. The
     * price value and unit price are TEXT, which is why getSortOrderBy casts them to REAL before
     * ordering.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + ProductColumns.COLUMN_CODE + " TEXT,"
            + ProductColumns.COLUMN_NAME + " TEXT,"
            + ProductColumns.COLUMN_URL + " TEXT,"
            + ProductColumns.COLUMN_SUMMARY + " TEXT,"
            + ProductColumns.COLUMN_MANUFACTURER + " TEXT,"
            + ProductColumns.COLUMN_VOLUME_PRICES_FLAG + " BOOLEAN,"
            + ProductColumns.COLUMN_AVAILABLE + " BOOLEAN,"
            + ProductColumns.COLUMN_CATEGORY_ID_NAME + " TEXT,"
            + ProductColumns.COLUMN_MANUFACTURER_NAME + " TEXT,"
            + ProductColumns.COLUMN_MANUFACTURER_SUB_BRAND_NAME + " TEXT,"
            + ProductColumns.COLUMN_POTENTIAL_PROMOTIONS + " TEXT,"
            + ProductColumns.COLUMN_PRICE_VALUE + " TEXT,"
            + ProductColumns.COLUMN_PRICE_CURRENCY_ISO + " TEXT,"
            + ProductColumns.COLUMN_PRICE_CURRENCY_SYMBOL + " TEXT,"
            + ProductColumns.COLUMN_PRICE_PRICE_TYPE + " TEXT,"
            + ProductColumns.COLUMN_PRICE_FORMATTED_VALUE + " TEXT,"
            + ProductColumns.COLUMN_PRICE_WAREHOUSE_CODE + " TEXT,"
            + ProductColumns.COLUMN_PRICE_COUNTRY_CODE + " TEXT,"
            + ProductColumns.COLUMN_PRICE_SUPP_PRICE_LBL_1 + " TEXT,"
            + ProductColumns.COLUMN_PRICE_SUPP_PRICE_LBL_2 + " TEXT,"
            + ProductColumns.COLUMN_PRICE_AVG_SIZE + " TEXT,"
            + ProductColumns.COLUMN_PRICE_UNIT_PRICE + " TEXT,"
            + ProductColumns.COLUMN_PRICE_UNIT + " TEXT,"
            + ProductColumns.COLUMN_PRICE_UNIT_CODE + " TEXT,"
            + ProductColumns.COLUMN_PRICE_APPROXIMATE_PRICE_SYMBOL + " TEXT,"
            + ProductColumns.COLUMN_MOBILE_FEES + " TEXT,"
            + ProductColumns.COLUMN_STOCK_IN_STOCK + " BOOLEAN,"
            + ProductColumns.COLUMN_STOCK_AVAILABLE_FROM + " TEXT,"
            + ProductColumns.COLUMN_STOCK_BEFORE_MAX_ORDER_DATE + " BOOLEAN,"
            + ProductColumns.COLUMN_PRODUCT_FEES + " TEXT,"
            + ProductColumns.COLUMN_DEPARTMENT + " TEXT,"
            + ProductColumns.COLUMN_IMAGES + " TEXT,"
            + ProductColumns.COLUMN_GALLERY_IMAGES + " TEXT,"
            + ProductColumns.COLUMN_MOBILE_CATEGORIES + " TEXT,"
            + ProductColumns.COLUMN_MAX_QUANTITY + " INTEGER,"
            + ProductColumns.COLUMN_QUANTITY_PER_PACKAGE + " INTEGER,"
            + ProductColumns.COLUMN_ONLINE_EXCLUSIVE + " BOOLEAN,"
            + ProductColumns.COLUMN_HOPE_ID + " TEXT,"
            + ProductColumns.COLUMN_LIMITED_ASSORTMENT + " BOOLEAN"
            + " )";

    public ProductsHelper(DelhaizeDatabase database) {
        super(database);
    }

    /**
     * Column names shared by the schema, the writer and the reader. Renaming a value here also
     * renames the column in SQL_CREATE_TABLE, so a table already created under the old name would
     * no longer match the queries.
     */
    public static class ProductColumns extends DatabaseHelperColumns {
        private static final String COLUMN_CODE = "code";
        public static final String COLUMN_NAME = "name";
        private static final String COLUMN_URL = "url";
        private static final String COLUMN_SUMMARY = "summary";
        private static final String COLUMN_MANUFACTURER = "manufacturer";
        private static final String COLUMN_VOLUME_PRICES_FLAG = "volume_prices_flag";
        private static final String COLUMN_AVAILABLE = "available";
        private static final String COLUMN_CATEGORY_ID_NAME = "categoryIdName";
        public static final String COLUMN_MANUFACTURER_NAME = "manufacturerName";
        public static final String COLUMN_MANUFACTURER_SUB_BRAND_NAME = "manufacturerSubBrandName";
        public static final String COLUMN_POTENTIAL_PROMOTIONS = "potentialPromotions";
        private static final String COLUMN_PRICE_VALUE = "price_value";
        private static final String COLUMN_PRICE_CURRENCY_ISO = "price_currency_iso";
        private static final String COLUMN_PRICE_CURRENCY_SYMBOL = "price_currency_symbol";
        private static final String COLUMN_PRICE_PRICE_TYPE = "price_price_type";
        private static final String COLUMN_PRICE_FORMATTED_VALUE = "price_formatted_value";
        private static final String COLUMN_PRICE_WAREHOUSE_CODE = "price_warehouse_code";
        private static final String COLUMN_PRICE_COUNTRY_CODE = "price_country_code";
        private static final String COLUMN_PRICE_SUPP_PRICE_LBL_1 = "price_supp_price_lbl_1";
        private static final String COLUMN_PRICE_SUPP_PRICE_LBL_2 = "price_supp_price_lbl_2";
        private static final String COLUMN_PRICE_AVG_SIZE = "price_avg_size";
        private static final String COLUMN_PRICE_UNIT_PRICE = "price_unit_price";
        /**
         * Unlike the other price fields, these two carry no price_ prefix: the SQL columns are
         * named unit and unit_code.
         */
        private static final String COLUMN_PRICE_UNIT = "unit";
        private static final String COLUMN_PRICE_UNIT_CODE = "unit_code";
        private static final String COLUMN_PRICE_APPROXIMATE_PRICE_SYMBOL =
                "approximate_price_symbol";
        private static final String COLUMN_MOBILE_FEES = "mobile_fees";
        private static final String COLUMN_MOBILE_CATEGORIES = "categories";
        private static final String COLUMN_STOCK_IN_STOCK = "stock_in_stock";
        private static final String COLUMN_STOCK_BEFORE_MAX_ORDER_DATE =
                "stock_in_stock_before_max_advance_ordering_date";
        private static final String COLUMN_STOCK_AVAILABLE_FROM = "stock_available_from";
        private static final String COLUMN_PRODUCT_FEES = "product_fees";
        private static final String COLUMN_DEPARTMENT = "department";
        private static final String COLUMN_MAX_QUANTITY = "max_quantity";
        private static final String COLUMN_ONLINE_EXCLUSIVE = "online_exclusive";
        private static final String COLUMN_HOPE_ID = "hope_id";
        private static final String COLUMN_QUANTITY_PER_PACKAGE = "quantity_per_package";
        private static final String COLUMN_IMAGES = "images";
        private static final String COLUMN_GALLERY_IMAGES = "gallery_images";
        private static final String COLUMN_LIMITED_ASSORTMENT = "limited_assortment";
    }

    /**
     * Hooks of DatabaseHelper that return this table's name and its creation statement.
     */
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getCreateTableSql() {
        return SQL_CREATE_TABLE;
    }

    // region Clear

    public void clearProducts() {
        getDatabase().clearDataFromTable(TABLE_NAME);
    }

    // endregion

    // region Get methods

    public Product[] getProducts(final Context context, final String[] productIds,
                                 final String sort) {
        // Loads products, optionally limited to the given codes. With productIds null every row is
        // returned, in the order chosen by getSortOrderBy. When nothing matches, the result is
        // null rather than an empty array, while getProductSearchCursor returns an empty array in
        // that case.
        Cursor cursor = null;
        Product[] products = null;

        String selection = null;
        String[] selectionArgs = null;
        // sortOrderBy is null only for the key input_array_sort. A null or unrecognised sort
        // yields name DESC, so the input-order branch below runs only on that explicit request.
        String sortOrderBy = getSortOrderBy(sort);

        if (null != productIds) {
            selectionArgs = productIds;
            // Keeps the caller's order. The IN list selects the rows, and one ORDER BY key per id
            // puts them in input order. For ids {"b","a"}: the selection is (code IN (?,?)) and
            // the order is code='b' DESC,code='a' DESC, so b comes before a whatever order the
            // rows are stored in.
            if (sortOrderBy == null) {
                sortOrderBy = manageOrderByOrderArray(productIds);
                selection = manageRangeInArray(productIds.length);
            } else {
                // With an explicit sort the codes are matched by an OR chain instead. Both forms
                // have exactly one ? per id, so productIds binds directly as selectionArgs.
                selection = createGetProductsSelectionString(productIds.length);
            }
        }

        try {
            cursor = getDatabase().query(TABLE_NAME, null, selection, selectionArgs, null, null,
                    sortOrderBy);
            // A false moveToFirst means no rows, which leaves products null. Each row's cursor
            // position, 0 to count-1, is also its array index, so the array keeps the query's
            // order.
            if (null != cursor && cursor.moveToFirst()) {
                products = new Product[cursor.getCount()];
                do {
                    int position = cursor.getPosition();
                    products[position] = getProduct(context, cursor);
                } while (cursor.moveToNext());
            }
        } finally {
            // Closing in finally releases the cursor even when mapping a row throws.
            if (null != cursor) {
                cursor.close();
            }
        }

        return products;
    }

    /**
     * Builds one ORDER BY key per code, "code='<id>' DESC", in the order of productIds. Each key
     * compares as 0 or 1 per row.
     */
    private String manageOrderByOrderArray(final String[] productIds) {
        String orderString = "";
        for (int i = 0; i < productIds.length; i++) {
            // ORDER BY takes no bind arguments, so quotes in the code are escaped
            orderString = orderString + ProductColumns.COLUMN_CODE + "='"
                    + String.valueOf(productIds[i]).replace("'", "''") + "' DESC";
            // Keys are comma-separated with no trailing comma. For two ids this gives "code='a'
            // DESC,code='b' DESC".
            if (i != productIds.length - 1) {
                orderString = orderString + ",";
            }
        }
        return orderString;
    }

    /**
     * For three ids this yields (code IN (?,?,?)). The code values themselves are bound from
     * selectionArgs, not inlined.
     */
    private String manageRangeInArray(final int productCodesLength) {
        return "(" + ProductColumns.COLUMN_CODE + " IN (" + makePlaceholdersForInClause(productCodesLength) + "))";
    }

    /**
     * Returns len question marks joined by commas. A len below 1 throws, so an empty productIds
     * array combined with input_array_sort fails here instead of building an empty IN ().
     */
    private String makePlaceholdersForInClause(final int len) {
        if (len < 1) {
            throw new RuntimeException("No placeholders");
        } else {
            // The capacity len*2-1 is the exact result length: for len 3, "?,?,?" has 5
            // characters.
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    /**
     * Looks up a single product by its code and returns null when no row matches. If several rows
     * share the code, the first row the query returns is used, since no order is given.
     */
    public Product getProduct(final Context context, final String productId) {
        Product product = null;
        String selection = ProductColumns.COLUMN_CODE + " = ?";
        String[] selectionArgs = new String[]{productId};
        Cursor cursor = null;
        try {
            cursor = getDatabase().query(TABLE_NAME, null, selection, selectionArgs, null, null,
                    null);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    product = getProduct(context, cursor);
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return product;
    }

    /**
     * Passes a null sort, which getSortOrderBy turns into name DESC.
     */
    public Product[] getProductSearchCursor(final Context context, final String searchBy) {
        return getProductSearchCursor(context, searchBy, null);
    }

    /**
     * Searches name, manufacturer name and summary for a substring, or returns every row when
     * searchBy is null. Unlike getProducts, no match gives an empty array, not null.
     */
    public Product[] getProductSearchCursor(final Context context, final String searchBy,
                                            final String sort) {
        Cursor cursor = null;
        String sortOrderBy = getSortOrderBy(sort);
        try {
            if (searchBy == null) {
                cursor = getDatabase().query(TABLE_NAME, null, null, null, null, null,
                        sortOrderBy);
            } else {
                String selection = ProductColumns.COLUMN_NAME + " LIKE ?"
                        + " OR " + ProductColumns.COLUMN_MANUFACTURER_NAME + " LIKE ?"
                        + " OR " + ProductColumns.COLUMN_SUMMARY + " LIKE ?";
                // The term is wrapped in % on both sides, so "milk" matches "Semi-skimmed milk
                // 1L". SQLite's LIKE ignores ASCII case by default, and a % or _ inside searchBy
                // also acts as a wildcard. The same pattern is bound once for each of the three OR
                // branches.
                String likeString = "%" + searchBy + "%";
                String[] selectionArgs = new String[]{likeString, likeString, likeString};
                cursor = getDatabase().query(TABLE_NAME, null, selection, selectionArgs, null,
                        null, sortOrderBy);
            }

            // The array is sized from the row count before any row is read, and each row fills the
            // slot at its cursor position.
            Product[] products = new Product[cursor.getCount()];

            if (cursor.moveToFirst()) {
                do {
                    int position = cursor.getPosition();
                    products[position] = getProduct(context, cursor);
                } while (cursor.moveToNext());
            }

            return products;
        } finally {
            // The cursor is closed after the return value has been built, including when a row
            // fails to map.
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Appends "code = ? OR " once per id, then deletes only the final O and R, leaving a trailing
     * space. For 2 ids the result is "code = ? OR code = ?  ". At least one id is needed: with
     * zero the builder is empty and delete gets negative indices.
     */
    private String createGetProductsSelectionString(final int productIds) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < productIds; i++) {
            stringBuilder.append(ProductColumns.COLUMN_CODE + " = ? OR ");
        }
        stringBuilder.delete(stringBuilder.length() - 3, stringBuilder.length() - 1);
        return stringBuilder.toString();
    }

    /**
     * Maps a sort key to an ORDER BY clause, and every clause it returns is descending.
     * "department" orders by product code, not by the department column. Null, an unrecognised key
     * and "product" all give name DESC. Only input_array_sort gives null, meaning this method adds
     * no ORDER BY.
     */
    private String getSortOrderBy(final String sort) {
        if (sort != null) {
            if (sort.equals("department")) {
                return ProductColumns.COLUMN_CODE + " " + "DESC";
            } else if (sort.equals("price-piece")) {
                // The price columns are TEXT, so compared as strings "10.5" would rank below
                // "9.99". Cast to REAL, 10.5 comes first in DESC order.
                return "CAST(" + ProductColumns.COLUMN_PRICE_VALUE + " AS REAL) " + "DESC";
            } else if (sort.equals("price-uom")) {
                return "CAST(" + ProductColumns.COLUMN_PRICE_UNIT_PRICE + " AS REAL) " + "DESC";
            } else if (sort.equals("brand")) {
                return ProductColumns.COLUMN_MANUFACTURER_NAME + " " + "DESC";
            } else if (sort.equals("product")) {
                return ProductColumns.COLUMN_NAME + " " + "DESC";
            } else if (sort.equals("input_array_sort")) {
                return null;
            }
        }

        return ProductColumns.COLUMN_NAME + " " + "DESC";
    }

    /**
     * Reads the JSON mobile fees column of the current row. Returns null when the cursor is null
     * or empty, when the column is NULL, or when ModelFactory yields null for the text.
     */
    private MobileFees[] getMobileFees(final Cursor cursor) {
        if (null != cursor && cursor.getCount() > 0) {
            String fees = cursor.getString(cursor.getColumnIndex(ProductColumns.COLUMN_MOBILE_FEES));
            if (null != fees) {
                Object o = ModelFactory.getItem(fees, MobileFees[].class);
                if (null != o) {
                    return (MobileFees[]) o;
                }
            }
        }
        return null;
    }

    /**
     * Same pattern as getMobileFees, for the JSON categories column: a null cursor, empty result,
     * NULL column or unparsed text each give null.
     */
    private ProductCategory[] getCategories(final Cursor cursor) {
        if (null != cursor && cursor.getCount() > 0) {
            String categories = cursor.getString(cursor.getColumnIndex(ProductColumns.COLUMN_MOBILE_CATEGORIES));
            if (null != categories) {
                Object o = ModelFactory.getItem(categories, ProductCategory[].class);
                if (null != o) {
                    return (ProductCategory[]) o;
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds one Product from the row the cursor is positioned on, so the callers move the
     * cursor before calling it. Every column read here mirrors a put in toContentValues.
     */
    private Product getProduct(final Context context, final Cursor cursor) {
        String code = cursor.getString(cursor.getColumnIndex(ProductColumns.COLUMN_CODE));
        String name = cursor.getString(cursor.getColumnIndex(ProductColumns.COLUMN_NAME));
        String url = cursor.getString(cursor.getColumnIndex(ProductColumns.COLUMN_URL));
        String summary = cursor.getString(cursor.getColumnIndex(ProductColumns.COLUMN_SUMMARY));
        String manufacturer = cursor.getString(cursor.getColumnIndex(ProductColumns.COLUMN_MANUFACTURER));
        // Flags are stored as integers, and only the value 1 reads as true; any other value reads
        // as false.
        boolean volume_prices_flag = cursor.getInt(cursor.getColumnIndex(ProductColumns.COLUMN_VOLUME_PRICES_FLAG)) == 1;
        boolean available = cursor.getInt(cursor.getColumnIndex(ProductColumns.COLUMN_AVAILABLE)) == 1;
        boolean onlineExclusive = cursor.getInt(cursor.getColumnIndex(ProductColumns.COLUMN_ONLINE_EXCLUSIVE)) == 1;
        String categoryIdName = cursor.getString(cursor.getColumnIndex(ProductColumns.COLUMN_CATEGORY_ID_NAME));
        String manufacturerName = cursor.getString(cursor.getColumnIndex(ProductColumns.COLUMN_MANUFACTURER_NAME));
        String manufacturerSubBrandName = cursor.getString(cursor.getColumnIndex(ProductColumns.COLUMN_MANUFACTURER_SUB_BRAND_NAME));
        String potentialPromotionsString = cursor.getString(cursor.getColumnIndex(ProductColumns.COLUMN_POTENTIAL_PROMOTIONS));

        String priceValue = cursor.getString(cursor.getColumnIndex(ProductColumns.COLUMN_PRICE_VALUE));
        String priceCurrencyIso = cursor.getString(cursor.getColumnIndex(ProductColumns.COLUMN_PRICE_CURRENCY_ISO));
        String priceCurrencySymbol = cursor.getString(cursor.getColumnIndex(ProductColumns.COLUMN_PRICE_CURRENCY_SYMBOL));
        String pricePriceType = cursor.getString(cursor.getColumnIndex(ProductColumns.COLUMN_PRICE_PRICE_TYPE));
        String priceFormattedValue = cursor.getString(cursor.getColumnIndex(ProductColumns.COLUMN_PRICE_FORMATTED_VALUE));
        String priceWarehouseCode = cursor.getString(cursor.getColumnIndex(ProductColumns.COLUMN_PRICE_WAREHOUSE_CODE));
        String priceCountryCode = cursor.getString(cursor.getColumnIndex(ProductColumns.COLUMN_PRICE_COUNTRY_CODE));
        String priceSuppPriceLbl1 = cursor.getString(cursor.getColumnIndex(ProductColumns.COLUMN_PRICE_SUPP_PRICE_LBL_1));
        String priceSuppPriceLbl2 = cursor.getString(cursor.getColumnIndex(ProductColumns.COLUMN_PRICE_SUPP_PRICE_LBL_2));
        String priceAvgSize = cursor.getString(cursor.getColumnIndex(ProductColumns.COLUMN_PRICE_AVG_SIZE));
        String priceUnitPrice = cursor.getString(cursor.getColumnIndex(ProductColumns.COLUMN_PRICE_UNIT_PRICE));
        String priceUnit = cursor.getString(cursor.getColumnIndex(ProductColumns.COLUMN_PRICE_UNIT));
        String priceUnitCode = cursor.getString(cursor.getColumnIndex(ProductColumns.COLUMN_PRICE_UNIT_CODE));
        String approximatePriceSymbol = cursor.getString(cursor.getColumnIndex(ProductColumns.COLUMN_PRICE_APPROXIMATE_PRICE_SYMBOL));

        boolean stockInStock = cursor.getInt(cursor.getColumnIndex(ProductColumns.COLUMN_STOCK_IN_STOCK)) == 1;
        String stockAvailableFrom = cursor.getString(cursor.getColumnIndexOrThrow(ProductColumns.COLUMN_STOCK_AVAILABLE_FROM));
        boolean stockInStockBeforeMaxAdvanceOrderingDate = cursor.getInt(cursor.getColumnIndex(ProductColumns.COLUMN_STOCK_BEFORE_MAX_ORDER_DATE)) == 1;

        String productFeeString = cursor.getString(cursor.getColumnIndex(ProductColumns.COLUMN_PRODUCT_FEES));
        String hopeId = cursor.getString(cursor.getColumnIndex(ProductColumns.COLUMN_HOPE_ID));
        String department = cursor.getString(cursor.getColumnIndex(ProductColumns.COLUMN_DEPARTMENT));
        // Integer columns written from getMaxOrderQuantity and getProductProposedPackaging in
        // toContentValues.
        int maxQuantity = cursor.getInt(cursor.getColumnIndex(ProductColumns.COLUMN_MAX_QUANTITY));
        int quanPerPackage = cursor.getInt(cursor.getColumnIndex(ProductColumns.COLUMN_QUANTITY_PER_PACKAGE));

        MobileFees[] mobileFees = getMobileFees(cursor);

        // Price and Stock are rebuilt from their flattened columns in the order their constructors
        // take them. Swapping two String arguments here would still compile but would mix up the
        // fields.
        Price price = new Price(priceValue, priceCurrencyIso, priceCurrencySymbol, pricePriceType,
                priceFormattedValue, priceWarehouseCode, priceCountryCode, priceSuppPriceLbl1,
                priceSuppPriceLbl2, priceAvgSize, priceUnitPrice, priceUnit, priceUnitCode,
                approximatePriceSymbol);
        Stock stock = new Stock(stockInStock, stockInStockBeforeMaxAdvanceOrderingDate,
                stockAvailableFrom);

        // Images, gallery images and promotions are JSON arrays parsed back with ModelFactory.
        // toContentValues stores "" for missing images, so that is the text getItem receives for
        // those rows.
        String imageString = cursor.getString(cursor.getColumnIndex(ProductColumns.COLUMN_IMAGES));
        Image[] images = ModelFactory.getItem(imageString, Image[].class);

        String galleryImagesString = cursor.getString(cursor.getColumnIndex(ProductColumns.COLUMN_GALLERY_IMAGES));
        Image[] galleryImages = ModelFactory.getItem(galleryImagesString, Image[].class);

        Promotion[] potentialPromotions = ModelFactory.getItem(potentialPromotionsString, Promotion[].class);

        ProductCategory[] categories = getCategories(cursor);

        boolean limitedAssortment = cursor.getInt(cursor.getColumnIndex(ProductColumns.COLUMN_LIMITED_ASSORTMENT)) == 1;

        Product product = new Product(code, name, url, summary, manufacturer, volume_prices_flag,
                available, categoryIdName, manufacturerName, manufacturerSubBrandName, price,
                stock, images, galleryImages, null, hopeId, mobileFees, department,
                potentialPromotions, maxQuantity, quanPerPackage, onlineExclusive, categories, limitedAssortment);

        // Fees are restored from the text produced by product.productFeeToString() in
        // toContentValues, so these two Product methods must agree on the format.
        product.setFeesFromString(productFeeString);

        return product;
    }

    // endregion

    // region Add methods

    public void addProducts(final Context context, final Product[] products) {

        // Upserts each product by code: an update runs first, and an insert follows only when no
        // row matched. Null entries and proxy products are skipped, so a proxy never replaces a
        // cached product. A code repeated in the array ends up with the values of its last
        // occurrence.
        for (Product product : products) {
            if ((null != product) && !product.isProxy()) {
                ContentValues contentValues = toContentValues(context, product);

                int count = getDatabase().update(TABLE_NAME, contentValues,
                        ProductColumns.COLUMN_CODE + " = ?", new String[]{product.getCode()});

                // update returns the number of rows changed, and 0 means the code is not cached
                // yet. If several rows already share the code, the update changes all of them.
                if (count < 1) {
                    getDatabase().insert(TABLE_NAME, contentValues);
                }
            }
        }
    }

    /**
     * Flattens a Product into column values. Promotions, mobile fees and categories are added only
     * when present. On insert such a column then stays NULL, and on update the cached value is
     * kept, because an update writes only the keys given. Every other field always gets a value,
     * with defaults for a missing price or stock.
     */
    private ContentValues toContentValues(Context context, final Product product) {
        ContentValues contentValues = new ContentValues();

        contentValues.put(ProductColumns.COLUMN_CODE, product.getCode());
        contentValues.put(ProductColumns.COLUMN_NAME, product.getName());
        contentValues.put(ProductColumns.COLUMN_URL, product.getUrl());
        contentValues.put(ProductColumns.COLUMN_SUMMARY, product.getSummary());
        contentValues.put(ProductColumns.COLUMN_MANUFACTURER, product.getManufacturer());
        // Flags are written as 1 or 0 to match the ==1 test in the cursor reader.
        contentValues.put(ProductColumns.COLUMN_VOLUME_PRICES_FLAG, product.isVolumePricesFlag() ? 1 : 0);
        contentValues.put(ProductColumns.COLUMN_AVAILABLE, product.isAvailable() ? 1 : 0);
        contentValues.put(ProductColumns.COLUMN_ONLINE_EXCLUSIVE, product.isOnlineExclusive() ? 1 : 0);
        contentValues.put(ProductColumns.COLUMN_CATEGORY_ID_NAME, product.getCategoryIDName());
        contentValues.put(ProductColumns.COLUMN_MANUFACTURER_NAME, product.getManufacturerName());
        contentValues.put(ProductColumns.COLUMN_MANUFACTURER_SUB_BRAND_NAME, product.getManufacturerSubBrandName());
        contentValues.put(ProductColumns.COLUMN_PRODUCT_FEES, product.productFeeToString());
        contentValues.put(ProductColumns.COLUMN_HOPE_ID, product.getHopeId());
        contentValues.put(ProductColumns.COLUMN_MAX_QUANTITY, product.getMaxOrderQuantity());
        contentValues.put(ProductColumns.COLUMN_QUANTITY_PER_PACKAGE, product.getProductProposedPackaging());
        contentValues.put(ProductColumns.COLUMN_DEPARTMENT, product.getDepartment());

        if (null != product.getPotentialPromotions()) {
            String potentialPromotions = JsonFactory.toJson(product.getPotentialPromotions());
            contentValues.put(ProductColumns.COLUMN_POTENTIAL_PROMOTIONS, potentialPromotions);
        }

        MobileFees[] mobileFees = product.getMobileFees();

        // Fees are written only when the array is non-null and Utils.checkForEmptiesFee returns
        // true. Otherwise the column is left out, as described for this method.
        if (null != mobileFees && Utils.checkForEmptiesFee(mobileFees)) {
            String fees = JsonFactory.toJson(mobileFees);
            contentValues.put(ProductColumns.COLUMN_MOBILE_FEES, fees);
        }

        Price price = product.getPrice();
        if (null != price) {
            contentValues.put(ProductColumns.COLUMN_PRICE_VALUE, price.getValue());
            contentValues.put(ProductColumns.COLUMN_PRICE_CURRENCY_ISO, price.getCurrencyIso());
            contentValues.put(ProductColumns.COLUMN_PRICE_CURRENCY_SYMBOL, price.getCurrencySymbol());
            contentValues.put(ProductColumns.COLUMN_PRICE_PRICE_TYPE, price.getPriceType());
            contentValues.put(ProductColumns.COLUMN_PRICE_FORMATTED_VALUE, price.getFormattedValue());
            contentValues.put(ProductColumns.COLUMN_PRICE_WAREHOUSE_CODE, price.getWarehouseCode());
            contentValues.put(ProductColumns.COLUMN_PRICE_COUNTRY_CODE, price.getCountryCode());
            contentValues.put(ProductColumns.COLUMN_PRICE_SUPP_PRICE_LBL_1, price.getSupplementaryPriceLabel1());
            contentValues.put(ProductColumns.COLUMN_PRICE_SUPP_PRICE_LBL_2, price.getSupplementaryPriceLabel2());
            contentValues.put(ProductColumns.COLUMN_PRICE_AVG_SIZE, price.getAverageSize());
            contentValues.put(ProductColumns.COLUMN_PRICE_UNIT_PRICE, price.getUnitPrice());
            contentValues.put(ProductColumns.COLUMN_PRICE_UNIT, price.getUnit());
            contentValues.put(ProductColumns.COLUMN_PRICE_UNIT_CODE, price.getUnitCode());
            contentValues.put(ProductColumns.COLUMN_PRICE_APPROXIMATE_PRICE_SYMBOL,
                    price.getApproximatePriceSymbol());
        } else {
            // Without a price, defaults are stored so the reader can still build a Price. The
            // value and unit price are 0, which places such products after any positive price in
            // price DESC order, and the formatted value is "0.00". The currency ISO code and
            // symbol come from string resources.
            contentValues.put(ProductColumns.COLUMN_PRICE_VALUE, 0);
            contentValues.put(ProductColumns.COLUMN_PRICE_CURRENCY_ISO,
                    context.getString(R.string.default_iso_code));
            contentValues.put(ProductColumns.COLUMN_PRICE_CURRENCY_SYMBOL,
                    context.getString(R.string.default_currency_symbol));
            contentValues.put(ProductColumns.COLUMN_PRICE_PRICE_TYPE, "");
            contentValues.put(ProductColumns.COLUMN_PRICE_FORMATTED_VALUE, "0.00");
            contentValues.put(ProductColumns.COLUMN_PRICE_WAREHOUSE_CODE, "");
            // The country is taken from the device locale as a three-letter code, for example BEL
            // for a nl-BE locale. getISO3Country throws MissingResourceException when the locale
            // has no three-letter country code.
            contentValues.put(ProductColumns.COLUMN_PRICE_COUNTRY_CODE,
                    Locale.getDefault().getISO3Country());
            contentValues.put(ProductColumns.COLUMN_PRICE_SUPP_PRICE_LBL_1, "");
            contentValues.put(ProductColumns.COLUMN_PRICE_SUPP_PRICE_LBL_2, "");
            contentValues.put(ProductColumns.COLUMN_PRICE_AVG_SIZE, 0);
            contentValues.put(ProductColumns.COLUMN_PRICE_UNIT_PRICE, 0);
            contentValues.put(ProductColumns.COLUMN_PRICE_UNIT, "");
            contentValues.put(ProductColumns.COLUMN_PRICE_APPROXIMATE_PRICE_SYMBOL, "");
        }

        ProductCategory[] product_category = product.getCategories();
        if (product_category != null) {
            String category = JsonFactory.toJson(product_category);
            contentValues.put(ProductColumns.COLUMN_MOBILE_CATEGORIES, category);
        }

        Stock stock = product.getStock();
        if (null != stock) {
            contentValues.put(ProductColumns.COLUMN_STOCK_IN_STOCK, stock.isInStock() ? 1 : 0);
            contentValues.put(ProductColumns.COLUMN_STOCK_BEFORE_MAX_ORDER_DATE,
                    stock.isInStockBeforeMaxAdvanceOrderingDate() ? 1 : 0);

            // A null available-from date is stored as "", so the reader always gets a string for
            // it.
            contentValues.put(ProductColumns.COLUMN_STOCK_AVAILABLE_FROM,
                    stock.getAvailableFromDate() != null ? stock.getAvailableFromDate() : "");

        } else {
            // With no stock object the product is stored as not in stock, with an empty
            // available-from date.
            contentValues.put(ProductColumns.COLUMN_STOCK_IN_STOCK, 0);
            contentValues.put(ProductColumns.COLUMN_STOCK_BEFORE_MAX_ORDER_DATE, 0);
            contentValues.put(ProductColumns.COLUMN_STOCK_AVAILABLE_FROM, "");
        }

        // Missing images are stored as "" rather than left out, so an update also clears images
        // cached earlier.
        String imageString = "";
        if (null != product.getImages()) {
            imageString = JsonFactory.toJson(product.getImages());
        }
        contentValues.put(ProductColumns.COLUMN_IMAGES, imageString);

        // Gallery images follow the same rule: an empty string when absent, which overwrites any
        // earlier value on update.
        String galleryImagesString = "";
        if (null != product.getGalleryImages()) {
            galleryImagesString = JsonFactory.toJson(product.getGalleryImages());
        }
        contentValues.put(ProductColumns.COLUMN_GALLERY_IMAGES, galleryImagesString);

        // Unlike the other flags, this puts a Boolean instead of an explicit 1 or 0. The reader
        // still counts only the stored value 1 as true.
        contentValues.put(ProductColumns.COLUMN_LIMITED_ASSORTMENT, product.isLimitedAssortment());

        return contentValues;
    }

    // endregion

}
