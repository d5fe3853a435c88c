/*
 * Caches catalog product lists in SQLite, one row per category code or search term. Each row holds
 * the product codes as a comma list, the sorts, facets and spelling suggestion as JSON, and the
 * pagination as six integer columns. addProductList reads any existing row for the key, merges its
 * product codes with the new ones, deletes the old row and inserts the merged one. The product
 * objects themselves are stored and later resolved through the application's DatabaseModel. The
 * two read methods rebuild a ProductList from the row: searchForProducts gets products by search
 * term, and getProductList gets them by the stored codes.
 */
package com.jalvirix.delhaize.common.cache.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.cache.db.DelhaizeDatabase;
import com.jalvirix.delhaize.common.models.DatabaseModel;
import com.jalvirix.delhaize.common.network.api.model.JsonFactory;
import com.jalvirix.delhaize.common.network.api.model.ModelFactory;
import com.jalvirix.delhaize.common.network.api.model.catalog.Facet;
import com.jalvirix.delhaize.common.network.api.model.catalog.Pagination;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductList;
import com.jalvirix.delhaize.common.network.api.model.catalog.Sort;
import com.jalvirix.delhaize.common.network.api.model.catalog.SpellingSuggestion;

/**
 * Row storage for the product_lists table; the table name and schema are handed to the
 * DatabaseHelper base through the two overrides at the end.
 */
public class ProductListHelper extends DatabaseHelper {

    private static final String TABLE_NAME = "product_lists";

    /**
     * Schema: sorts, facets and spelling suggestion are written as JSON by JsonFactory and parsed
     * back by ModelFactory, while Pagination is split across the six integer columns that
     * getPagination reads back.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE " +
            TABLE_NAME + " (" +
            ProductListColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            ProductListColumns.COLUMN_CATEGORY_CODE + " TEXT," +  //Holds the category code, or the search term for search results
            ProductListColumns.COLUMN_FREE_TEXT_SEARCH + " TEXT," +
            ProductListColumns.COLUMN_SPELLING_SUGGESTION + " TEXT," +
            ProductListColumns.COLUMN_PRODUCT_LIST + " TEXT," + //List of product code separated by comma
            ProductListColumns.COLUMN_SORTS + " TEXT," +
            ProductListColumns.COLUMN_FACETS + " TEXT," +
            ProductListColumns.COLUMN_PAGINATION_TOTAL_PAGES + " INTEGER," +
            ProductListColumns.COLUMN_PAGINATION_PAGE_SIZE + " INTEGER," +
            ProductListColumns.COLUMN_PAGINATION_CURRENT_PAGE + " INTEGER," +
            ProductListColumns.COLUMN_PAGINATION_TOTAL_RESULTS + " INTEGER," +
            ProductListColumns.COLUMN_PAGINATION_START_ITEM + " INTEGER," +
            ProductListColumns.COLUMN_PAGINATION_END_ITEM + " INTEGER" +
            " )";

    public ProductListHelper(final DelhaizeDatabase database) {
        super(database);
    }

    /**
     * Builds a cached search result, or returns null when no row has category_code equal to
     * search. The products come from DatabaseModel.getProductsFromSearch with search and sortCode,
     * not from the stored code list, and that lookup runs before the row query. The category
     * argument is only copied into the returned ProductList and plays no part in the lookup.
     * Exceptions are not caught here, but the cursor is closed either way.
     */
    public ProductList searchForProducts(final Context context, String category, final String search, final String sortCode) {
        Product[] products = getProducts(context, search, sortCode);
        String selection = ProductListColumns.COLUMN_CATEGORY_CODE + " = ?";
        String[] selectionArgs = {search};

        Cursor productListCursor = null;
        try {
            productListCursor = getDatabase().query(
                    TABLE_NAME, null, selection, selectionArgs, null, null, null);

            // Only the first matching row is read; addProductList deletes a key's row before
            // inserting, so one row per key is expected.
            if (productListCursor.moveToFirst()) {
                final Pagination pagination = getPagination(productListCursor);
                final String freeTextSearch = productListCursor.getString(productListCursor.getColumnIndex(ProductListColumns.COLUMN_FREE_TEXT_SEARCH));
                final String spellingSuggestionJson = productListCursor.getString(productListCursor.getColumnIndex(ProductListColumns.COLUMN_SPELLING_SUGGESTION));
                final SpellingSuggestion spellingSuggestion = ModelFactory.getItem(spellingSuggestionJson, SpellingSuggestion.class);
                final String sortsJson = productListCursor.getString(productListCursor.getColumnIndex(ProductListColumns.COLUMN_SORTS));
                final Sort[] sorts = ModelFactory.getItem(sortsJson, Sort[].class);
                final String facetsJson = productListCursor.getString(productListCursor.getColumnIndex(ProductListColumns.COLUMN_FACETS));
                final Facet[] facets = ModelFactory.getItem(facetsJson, Facet[].class);
                return new ProductList(category, products, pagination, sorts, facets, freeTextSearch, spellingSuggestion);
            } else {
                return null;
            }
        } finally {
            if (productListCursor != null) {
                productListCursor.close();
            }
        }
    }

    /**
     * Builds a cached category list by splitting the stored product_list string on commas and
     * asking DatabaseModel for those codes in pSortCode order. For example, "A1,B2" becomes
     * {"A1","B2"}. Returns null when no row matches or when any step throws, since every exception
     * is printed and swallowed.
     */
    public com.jalvirix.delhaize.common.network.api.model.catalog.ProductList getProductList(final Context context, String pCategory, final String pSortCode) {
        String selection = ProductListColumns.COLUMN_CATEGORY_CODE + " = ?";
        String[] selectionArgs = {pCategory};
        Cursor productListCursor = null;
        try {
            productListCursor = getDatabase().query(
                    TABLE_NAME, null, selection, selectionArgs, null, null, null);
            String productListArr = null;
            if (productListCursor != null && productListCursor.moveToFirst()) {
                productListArr = productListCursor.getString(productListCursor.getColumnIndex(ProductListColumns.COLUMN_PRODUCT_LIST));
                final String freeTextSearch = productListCursor.getString(productListCursor.getColumnIndex(ProductListColumns.COLUMN_FREE_TEXT_SEARCH));
                final String spellingSuggestionJson = productListCursor.getString(productListCursor.getColumnIndex(ProductListColumns.COLUMN_SPELLING_SUGGESTION));
                final SpellingSuggestion spellingSuggestion = ModelFactory.getItem(spellingSuggestionJson, SpellingSuggestion.class);
                // The split depends on toContentValues writing codes joined by single commas with
                // no trailing comma.
                final String[] prodArrFromDB = productListArr.split(",");
                Product[] products = getProducts(context, prodArrFromDB, pSortCode);

                final Pagination pagination = getPagination(productListCursor);
                final String sortsJson = productListCursor.getString(productListCursor.getColumnIndex(ProductListColumns.COLUMN_SORTS));
                final Sort[] sorts = ModelFactory.getItem(sortsJson, Sort[].class);
                final String facetsJson = productListCursor.getString(productListCursor.getColumnIndex(ProductListColumns.COLUMN_FACETS));
                final Facet[] facets = ModelFactory.getItem(facetsJson, Facet[].class);
                return new ProductList(pCategory, products, pagination, sorts, facets, freeTextSearch, spellingSuggestion);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (productListCursor != null) {
                productListCursor.close();
            }
        }
        return null;
    }

    /**
     * Reads the six pagination columns of the cursor's current row, so the cursor must already be
     * positioned. The third Pagination argument is always passed as an empty string because no
     * column stores it.
     */
    private Pagination getPagination(final Cursor productListCursor) {
        final int totalPages = productListCursor.getInt(productListCursor.getColumnIndex(ProductListColumns.COLUMN_PAGINATION_TOTAL_PAGES));
        final int pageSize = productListCursor.getInt(productListCursor.getColumnIndex(ProductListColumns.COLUMN_PAGINATION_PAGE_SIZE));
        final int currentPage = productListCursor.getInt(productListCursor.getColumnIndex(ProductListColumns.COLUMN_PAGINATION_CURRENT_PAGE));
        final int totalResults = productListCursor.getInt(productListCursor.getColumnIndex(ProductListColumns.COLUMN_PAGINATION_TOTAL_RESULTS));
        final int startItem = productListCursor.getInt(productListCursor.getColumnIndex(ProductListColumns.COLUMN_PAGINATION_START_ITEM));
        final int endItem = productListCursor.getInt(productListCursor.getColumnIndex(ProductListColumns.COLUMN_PAGINATION_END_ITEM));
        return new Pagination(pageSize, currentPage, "", totalPages, totalResults, startItem, endItem);
    }

    /**
     * Resolves products for a search term through the DatabaseModel registered on the application,
     * which requires context.getApplicationContext() to be a BaseDelhaizeApplication.
     */
    private Product[] getProducts(final Context context, final String search, final String sortCode) {
        DatabaseModel databaseModel = ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class);
        Product[] products = databaseModel.getProductsFromSearch(context, search, sortCode);
        return products;
    }

    /**
     * Same lookup as above, but by explicit product codes.
     */
    private Product[] getProducts(final Context context, final String[] pCodes, final String sortCode) {
        DatabaseModel databaseModel = ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class);
        Product[] products = databaseModel.getProducts(pCodes, sortCode);
        return products;
    }

    /**
     * Appends a page of results to the cached list for its key. The key is the search term when
     * one is given, or else the list's category code. The old list must be read before
     * clearProductList runs, otherwise its codes would be gone and only the new page would be
     * kept. The insert and the product store are separate calls and are not wrapped in one
     * transaction.
     */
    public void addProductList(final Context context, final ProductList productList, final String search) {
        ProductList oldProductList;
        String key;
        if (search != null) {
            key = search;
            // Passing null as the sort code loads the old products in whatever order DatabaseModel
            // returns them, and that order is kept in the merged code list.
            oldProductList = searchForProducts(context, null, search, null);
        } else {
            key = productList.getCategoryCode();
            oldProductList = getProductList(context, key, null);
        }

        ContentValues values = toContentValues(productList, search, oldProductList);

        //Removing old product list from db
        clearProductList(key);
        getDatabase().insert(TABLE_NAME, values);
        // The row only keeps codes, so the Product objects must be stored too for later
        // getProducts lookups to find them.
        addProducts(context, productList.getProducts());
    }

    /**
     * Deletes rows whose key matches any of the given terms. At least one term is required: with
     * none, lastIndexOf returns -1 and the delete call below throws. Terms are matched exactly,
     * the same way the lookups match them.
     */
    public int clearProductList(String... pSearchTerm) {
        StringBuilder whereClauseBuider = new StringBuilder();
        // One bound argument for each placeholder, in the same order as the terms.
        String[] whereArgs = new String[pSearchTerm.length];
        for (int i = 0; i < pSearchTerm.length; i++) {
            whereClauseBuider.append(ProductListColumns.COLUMN_CATEGORY_CODE).append(" = ? OR ");
            whereArgs[i] = pSearchTerm[i];
        }
        // Drops the trailing " OR ". For example, two terms give "category_code = ? OR
        // category_code = ?".
        int startIdx = whereClauseBuider.lastIndexOf(" OR ");
        whereClauseBuider.delete(startIdx, startIdx + " OR ".length());
        return getDatabase().delete(TABLE_NAME, whereClauseBuider.toString(), whereArgs);
    }

    /**
     * Empties the whole table, unlike clearProductList, which removes only matching keys.
     */
    public void clearProductListTable() {
        getDatabase().clearDataFromTable(TABLE_NAME);
    }

    /**
     * Hands the products to the DatabaseModel store so the codes kept in the row can be resolved
     * later.
     */
    private void addProducts(Context context, Product[] products) {
        DatabaseModel databaseModel = ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class);
        databaseModel.addProducts(products);
    }

    /**
     * Builds the row to insert. category_code is the search term if one is given, otherwise the
     * list's category code.
     */
    private ContentValues toContentValues(final ProductList productList, final String search, ProductList oldProductList) {
        ContentValues values = new ContentValues();
        String cleanProductCodes;
        if (search != null) {
            values.put(ProductListColumns.COLUMN_CATEGORY_CODE, search);
        } else {
            values.put(ProductListColumns.COLUMN_CATEGORY_CODE, productList.getCategoryCode()); //search term = categoryCode
        }

        // With no cached row, only the new list's codes are written.
        if (oldProductList == null && productList != null) {
            //New product List, no need to concat
            cleanProductCodes = productList.productArrayToCommaList();
        } else {
            // Merge: old codes first, then new ones, each followed by a comma, then the last comma
            // is dropped. For example, old {A,B} and new {C} give "A,B,,C," after the loop, or
            // rather "A,B,C," and then "A,B,C". The old codes come from the Product objects
            // DatabaseModel returned, not from the stored string, so a code the model could not
            // resolve is not carried over. Duplicates are not removed.
            int oldLength = 0;
            int newLength = 0;
            if (oldProductList != null && oldProductList.getProducts() != null) {
                oldLength = oldProductList.getProducts().length;
            }
            if (productList != null && productList.getProducts() != null) {
                newLength = productList.getProducts().length;
            }
            int totalLength = oldLength + newLength;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < totalLength; i++) {
                if (i < oldLength) {
                    sb.append(oldProductList.getProducts()[i].getCode());
                    sb.append(',');
                } else if (productList != null && productList.getProducts() != null) {
                    sb.append(productList.getProducts()[i - oldLength].getCode());
                    sb.append(',');
                }
            }
            // When both lists are empty no comma exists, lastIndexOf gives -1, and an empty string
            // is stored.
            int lastIndex = sb.lastIndexOf(",");
            if (lastIndex > -1) {
                sb.deleteCharAt(lastIndex);
            }
            cleanProductCodes = sb.toString();
        }
        values.put(ProductListColumns.COLUMN_PRODUCT_LIST, cleanProductCodes);

        // A missing free-text search is stored as an empty string rather than NULL, so
        // searchForProducts and getProductList read back "" in that case.
        if (productList != null && productList.getFreeTextSearch() != null) {
            values.put(ProductListColumns.COLUMN_FREE_TEXT_SEARCH, productList.getFreeTextSearch());
        } else {
            values.put(ProductListColumns.COLUMN_FREE_TEXT_SEARCH, "");
        }

        // These JSON columns are written from the new page only; the old row's sorts, facets,
        // suggestion and pagination are replaced, not merged.
        if (productList != null) {
            final String spellingSuggestionJson = JsonFactory.toJson(productList.getSpellingSuggestion());
            values.put(ProductListColumns.COLUMN_SPELLING_SUGGESTION, spellingSuggestionJson);

            final String sortsJson = JsonFactory.toJson(productList.getSorts());
            values.put(ProductListColumns.COLUMN_SORTS, sortsJson);

            final String facetsJson = JsonFactory.toJson(productList.getFacets());
            values.put(ProductListColumns.COLUMN_FACETS, facetsJson);

            final Pagination pagination = productList.getPagination();
            // Without pagination the six columns are left out of the insert and stay NULL in the
            // new row.
            if (pagination != null) {
                values.put(ProductListColumns.COLUMN_PAGINATION_TOTAL_PAGES, pagination.getTotalPages());
                values.put(ProductListColumns.COLUMN_PAGINATION_PAGE_SIZE, pagination.getPageSize());
                values.put(ProductListColumns.COLUMN_PAGINATION_CURRENT_PAGE, pagination.getCurrentPage());
                values.put(ProductListColumns.COLUMN_PAGINATION_TOTAL_RESULTS, pagination.getTotalResults());
                values.put(ProductListColumns.COLUMN_PAGINATION_START_ITEM, pagination.getStartItem());
                values.put(ProductListColumns.COLUMN_PAGINATION_END_ITEM, pagination.getEndItem());
            }
        }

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
     * Column names for the table. The constants are private, but the enclosing ProductListHelper
     * can still read them because they are in a nested class.
     */
    public static class ProductListColumns extends DatabaseHelperColumns {
        private static final String COLUMN_CATEGORY_CODE = "category_code";
        private static final String COLUMN_FREE_TEXT_SEARCH = "freeTextSearch";
        private static final String COLUMN_SPELLING_SUGGESTION = "spellingSuggestion";
        private static final String COLUMN_PRODUCT_LIST = "product_list";
        private static final String COLUMN_SORTS = "sorts";
        private static final String COLUMN_FACETS = "facets";

        private static final String COLUMN_PAGINATION_TOTAL_PAGES = "pagination_total_pages";
        private static final String COLUMN_PAGINATION_PAGE_SIZE = "pagination_page_size";
        private static final String COLUMN_PAGINATION_CURRENT_PAGE = "pagination_current_page";
        private static final String COLUMN_PAGINATION_TOTAL_RESULTS = "pagination_total_results";
        private static final String COLUMN_PAGINATION_START_ITEM = "pagination_start_item";
        private static final String COLUMN_PAGINATION_END_ITEM = "pagination_end_item";
    }
}
