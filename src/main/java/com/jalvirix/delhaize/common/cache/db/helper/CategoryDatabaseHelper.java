/*
 * Caches a tree of product categories in a flat SQLite table and rebuilds the tree on read.
 * addCategories wipes the table, walks the supplied category arrays depth first and inserts one
 * row per distinct code. Each row stores its parent's code (empty for roots) and JSON for
 * thumbnails and localized names. getCategory and getCategories turn rows back into
 * ProductGroupCategory objects, and getCategories then regroups the flat list into up to three
 * nested levels. The path methods climb parent codes one getCategory call at a time, and
 * updateCategory rewrites only the count column.
 */
package com.jalvirix.delhaize.common.cache.db.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalvirix.delhaize.common.cache.db.DelhaizeDatabase;
import com.jalvirix.delhaize.common.network.api.model.JsonFactory;
import com.jalvirix.delhaize.common.network.api.model.ModelFactory;
import com.jalvirix.delhaize.common.network.api.model.catalog.CategoryLocalizedName;
import com.jalvirix.delhaize.common.network.api.model.catalog.CategoryThumbs;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductCount;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductGroupCategory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class CategoryDatabaseHelper extends DatabaseHelper {

    private static final String TABLE_NAME = "categories";

    /**
     * Each category is one row, and the tree is kept only through parentCode, which holds the
     * parent's code rather than its _id. Thumbnails and localized names are stored as JSON text.
     */
    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    CategoryColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT" +
                    CategoryColumns.COMMA_SEP +
                    CategoryColumns.COLUMN_CODE + " TEXT" +
                    CategoryColumns.COMMA_SEP +
                    CategoryColumns.COLUMN_NAME + " TEXT" +
                    CategoryColumns.COMMA_SEP +
                    CategoryColumns.COLUMN_LOCALIZED_NAMES + " TEXT" +
                    CategoryColumns.COMMA_SEP +
                    CategoryColumns.COLUMN_COUNT + " INTEGER" +
                    CategoryColumns.COMMA_SEP +
                    CategoryColumns.COLUMN_PARENT_CODE + " TEXT" +
                    CategoryColumns.COMMA_SEP +
                    CategoryColumns.COLUMN_CATEGORYTHUMBS + " TEXT" +
                    " )";

    /**
     * The column names are private but still reachable from the enclosing helper; _ID and
     * COMMA_SEP come from DatabaseHelperColumns.
     */
    public static class CategoryColumns extends DatabaseHelperColumns {
        private static final String COLUMN_CODE = "code";
        private static final String COLUMN_NAME = "name";
        private static final String COLUMN_LOCALIZED_NAMES = "localized_names";
        private static final String COLUMN_PARENT_CODE = "parentCode";
        private static final String COLUMN_COUNT = "count";
        private static final String COLUMN_CATEGORYTHUMBS = "categorythumbs";
    }

    public CategoryDatabaseHelper(final DelhaizeDatabase database) {
        super(database);
    }

    public void clearCategories() {
        getDatabase().clearDataFromTable(TABLE_NAME);
    }

    /**
     * Replaces the whole cache: the table is cleared before the new rows are collected, so rows
     * from an earlier load never survive. All rows are gathered first and handed to a single
     * insert call.
     */
    public void addCategories(ProductGroupCategory[] productGroup) {
        clearCategories();
        HashSet<String> addedItems = new HashSet<>();
        ArrayList<ContentValues> values = new ArrayList<>();
        addCategories(productGroup, null, values, addedItems);
        getDatabase().insert(TABLE_NAME, values);
    }

    /**
     * Depth-first walk: each category is added before its subcategories, which recurse with this
     * category's code as their parent. addedItems keeps the first occurrence of a code. If code X
     * appears under both A and B, only the row with parent A is stored. X's children under B are
     * still walked, but codes already seen are skipped and only new codes are added.
     */
    private void addCategories(ProductGroupCategory[] productGroup, String parentCode, ArrayList<ContentValues> values, HashSet<String> addedItems) {
        int totalCategories = productGroup.length;
        for(int i = 0; i < totalCategories; i++) {
            String categoryCode = productGroup[i].getCategoryCode();
            if(!addedItems.contains(categoryCode)) {
                ContentValues contentValues = addCategoryEntry(productGroup[i], parentCode);
                values.add(contentValues);
                addedItems.add(categoryCode);
            }
            ProductGroupCategory[] subCategories = productGroup[i].getSubCategories();
            if(subCategories != null && subCategories.length > 0) {
                addCategories(subCategories, categoryCode, values, addedItems);
            }
        }
    }

    /**
     * Builds one row. Missing thumbnails or localized names become empty strings, which the read
     * methods turn back into empty arrays. A null parentCode also becomes an empty string, which
     * marks a root for sortIntoBucket and ends the climb in the path methods.
     */
    private ContentValues addCategoryEntry(final ProductGroupCategory category, String parentCode) {
        ContentValues value = new ContentValues();
        String categoryThumbsImagesJson = "";
        String categoryLocalizedNamesJson = "";

        if (category.getCategoryThumbs() != null) {
            categoryThumbsImagesJson = JsonFactory.toJson(category.getCategoryThumbs());
        }

        if (category.getLocalizedNames() != null) {
            categoryLocalizedNamesJson = JsonFactory.toJson(category.getLocalizedNames());
        }

        value.put(CategoryColumns.COLUMN_CODE, category.getCategoryCode());
        value.put(CategoryColumns.COLUMN_NAME, category.getName());
        value.put(CategoryColumns.COLUMN_LOCALIZED_NAMES, categoryLocalizedNamesJson);
        value.put(CategoryColumns.COLUMN_COUNT, category.getCount());
        value.put(CategoryColumns.COLUMN_CATEGORYTHUMBS, categoryThumbsImagesJson);
        if(parentCode == null) {
            value.put(CategoryColumns.COLUMN_PARENT_CODE, "");
        } else {
            value.put(CategoryColumns.COLUMN_PARENT_CODE, parentCode);
        }

        return value;
    }

    /**
     * For each ProductCount, sets only the count column of rows whose code equals that count's
     * code, and returns the total number of rows changed. A code not in the table adds 0, and an
     * empty array returns 0.
     */
    public int updateCategory(ProductCount[] productCounts) {
        int rowsAffected = 0;
        for (ProductCount count : productCounts) {
            StringBuilder selection = new StringBuilder();
            selection.append(CategoryColumns.COLUMN_CODE)
                    .append(" = ?");
            ContentValues values = new ContentValues();
            values.put(CategoryColumns.COLUMN_COUNT, count.getCount());

            rowsAffected += getDatabase().update(TABLE_NAME, values, selection.toString(), new String[]{count.getCode()});
        }
        return rowsAffected;
    }

    /**
     * Builds a slash-separated path of names by repeatedly looking up the parent. For C under B
     * under A, the result is "nameA/nameB/nameC". An unknown code returns an empty string.
     */
    public String getFullCategoryNamePath(String categoryCode) {
        ProductGroupCategory category = getCategory(categoryCode);
        String path = category == null ? "" : category.getName();
        String parentCode = category == null ? "" : category.getParentCategoryCode();
        while (parentCode != null && !parentCode.isEmpty()) {
            category = getCategory(parentCode);
            path = String.format("%s/%s", category.getName(), path);
            parentCode = category.getParentCategoryCode();
        }
        return path;
    }

    /**
     * Uses the same climb as getFullCategoryNamePath but joins codes, giving "A/B/C" for C whose
     * parent is B whose parent is A.
     */
    public String getFullCategoryPath(String categoryCode) {
        ProductGroupCategory category = getCategory(categoryCode);
        String path = category == null ? "" : categoryCode;
        String parentCode = category == null ? "" : category.getParentCategoryCode();
        while (parentCode != null && !parentCode.isEmpty()) {
            category = getCategory(parentCode);
            path = String.format("%s/%s", category.getCategoryCode(), path);
            parentCode = category.getParentCategoryCode();
        }
        return path;
    }

    /**
     * Matches the code with LIKE, and a null code applies no filter, so every row is read. The
     * loop overwrites category on each row, so the result is built from the last row the cursor
     * returns, or is null when nothing matches. The cursor is closed in finally even if parsing
     * throws.
     */
    public ProductGroupCategory getCategory(String categoryCode) {
        ProductGroupCategory category = null;
        Cursor cursor = null;
        try {
            String query = null;
            String[] args = null;
            if (categoryCode != null) {
                query = CategoryColumns.COLUMN_CODE + " LIKE ?";
                args = new String[]{categoryCode};
            }
            cursor = getDatabase().query(TABLE_NAME, null, query, args, null, null, null);
            cursor.moveToFirst();

            if (cursor.moveToFirst()) {
                do {
                    int internalId = cursor.getInt(cursor.getColumnIndex(CategoryColumns._ID));
                    String code = cursor.getString(cursor.getColumnIndex(CategoryColumns.COLUMN_CODE));
                    String parentCategoryCode = cursor.getString(cursor.getColumnIndex(CategoryColumns.COLUMN_PARENT_CODE));
                    String name = cursor.getString(cursor.getColumnIndex(CategoryColumns.COLUMN_NAME));
                    int count = cursor.getInt(cursor.getColumnIndex(CategoryColumns.COLUMN_COUNT));

                    String categoryThumbsImagesJson = cursor.getString(cursor.getColumnIndex(CategoryColumns.COLUMN_CATEGORYTHUMBS));
                    CategoryThumbs[] categoryThumbsImages = new CategoryThumbs[]{};
                    // addCategoryEntry writes an empty string when there were no thumbnails, so
                    // this keeps the empty array instead of parsing.
                    if (!TextUtils.isEmpty(categoryThumbsImagesJson)) {
                        categoryThumbsImages = ModelFactory.getItem(categoryThumbsImagesJson, CategoryThumbs[].class);
                    }

                    String categoryLocalizedNamesJson = cursor.getString(cursor.getColumnIndex(CategoryColumns.COLUMN_LOCALIZED_NAMES));
                    CategoryLocalizedName[] categoryLocalizedNames = new CategoryLocalizedName[]{};
                    if (!TextUtils.isEmpty(categoryLocalizedNamesJson)) {
                        categoryLocalizedNames = ModelFactory.getItem(categoryLocalizedNamesJson, CategoryLocalizedName[].class);
                    }

                    category = new ProductGroupCategory(internalId, code, parentCategoryCode, name, categoryLocalizedNames, count, categoryThumbsImages);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return category;
    }

    /**
     * Reads the matching rows (all rows when the code is null) as flat objects. It returns only
     * what sortCategoriesInToBuckets keeps: root categories with their children attached.
     */
    public ProductGroupCategory[] getCategories(String categoryCode) {
        ArrayList<ProductGroupCategory> categories = new ArrayList<>();
        Cursor cursor = null;
        try {
            String query = null;
            String[] args = null;
            if(categoryCode != null) {
                query = CategoryColumns.COLUMN_CODE + " LIKE ?";
                args = new String[] {categoryCode};
            }
            cursor = getDatabase().query(TABLE_NAME, null, query, args, null, null, null);
            cursor.moveToFirst();

            if (cursor.moveToFirst()) {
                do {
                    int internalId = cursor.getInt(cursor.getColumnIndex(CategoryColumns._ID));
                    String code = cursor.getString(cursor.getColumnIndex(CategoryColumns.COLUMN_CODE));
                    String parentCategoryCode = cursor.getString(cursor.getColumnIndex(CategoryColumns.COLUMN_PARENT_CODE));
                    String name = cursor.getString(cursor.getColumnIndex(CategoryColumns.COLUMN_NAME));
                    int count = cursor.getInt(cursor.getColumnIndex(CategoryColumns.COLUMN_COUNT));

                    String categoryThumbsImagesJson = cursor.getString(cursor.getColumnIndex(CategoryColumns.COLUMN_CATEGORYTHUMBS));
                    CategoryThumbs[] categoryThumbsImages = new CategoryThumbs[] {};
                    if (!TextUtils.isEmpty(categoryThumbsImagesJson)) {
                        categoryThumbsImages = ModelFactory.getItem(categoryThumbsImagesJson, CategoryThumbs[].class);
                    }

                    String categoryLocalizedNamesJson = cursor.getString(cursor.getColumnIndex(CategoryColumns.COLUMN_LOCALIZED_NAMES));
                    CategoryLocalizedName[] categoryLocalizedNames = new CategoryLocalizedName[]{};
                    if (!TextUtils.isEmpty(categoryLocalizedNamesJson)) {
                        categoryLocalizedNames = ModelFactory.getItem(categoryLocalizedNamesJson, CategoryLocalizedName[].class);
                    }

                    ProductGroupCategory category = new ProductGroupCategory(internalId, code, parentCategoryCode, name, categoryLocalizedNames, count, categoryThumbsImages);
                    categories.add(category);
                } while(cursor.moveToNext());
            }
        }
        finally {
            if (cursor != null) cursor.close();
        }
        return sortCategoriesInToBuckets(categories);
    }

    /**
     * Builds three levels: roots (empty parent code), their children and their grandchildren. Each
     * pass removes the items it claims from the list. Children are then attached bottom up, so
     * level-two objects already carry their level-three children when they are attached to roots.
     * Rows deeper than three levels, or whose parent chain does not reach a root in items, stay in
     * the list and are left out of the result.
     */
    private ProductGroupCategory[] sortCategoriesInToBuckets(ArrayList<ProductGroupCategory> items) {

        LinkedHashMap<String,ProductGroupCategory> mapCategoryLevelOne = new LinkedHashMap<>();
        LinkedHashMap<String,ProductGroupCategory> mapCategoryLevelTwo = new LinkedHashMap<>();
        LinkedHashMap<String,ProductGroupCategory> mapCategoryLevelThree = new LinkedHashMap<>();

        if(items.size() == 0) {
            return new ProductGroupCategory[0];
        } else {
            // The passes must run in this order because each one works only on what the earlier
            // passes left in items.
            mapCategoryLevelOne = sortIntoBucket(
                    null,
                    items
            );
            mapCategoryLevelTwo = sortIntoBucket(
                    mapCategoryLevelOne,
                    items
            );
            mapCategoryLevelThree = sortIntoBucket(
                    mapCategoryLevelTwo,
                    items
            );
            mapCategoryLevelTwo = addInParents(mapCategoryLevelTwo,mapCategoryLevelThree);
            mapCategoryLevelOne = addInParents(mapCategoryLevelOne,mapCategoryLevelTwo);
            // The returned array keeps the read order of the root rows because every map here is a
            // LinkedHashMap.
            return mapCategoryLevelOne.values().toArray(new ProductGroupCategory[0]);
        }
    }

    // Moves the items whose parent is in the given map (or the root items when map is null) into a new bucket.
    private LinkedHashMap<String,ProductGroupCategory> sortIntoBucket(
            LinkedHashMap<String, ProductGroupCategory> map,
            ArrayList<ProductGroupCategory> items) {

        LinkedHashMap<String, ProductGroupCategory> result = new LinkedHashMap<>();

        // Items are removed while looping, so i is decremented after each removal to revisit the
        // element that shifted into the same index.
        for (int i = 0; i < items.size(); i++) {
            ProductGroupCategory category = items.get(i);
            String code = category.getCode();
            String parentCode = category.getParentCategoryCode();
            if(map == null) {
                // The root test trims the parent code, so a parent code made only of spaces also
                // counts as a root.
                if(parentCode.trim().equals("")) {
                    result.put(code, category);
                    items.remove(i);
                    i--;
                }
            } else {
                // The keys of map are the codes placed in the previous level, so a match means the
                // parent sits one level up.
                boolean parentContains = map.containsKey(parentCode);
                if(parentContains) {
                    result.put(code, category);
                    items.remove(i);
                    i--;
                }
            }
        }
        return result;
    }

    /**
     * Attaches every bottom-level category to its parent, looked up by parent code in topLevel,
     * and returns topLevel itself with the children added. This relies on sortIntoBucket having
     * placed each bottom item only when its parent code was a key of topLevel.
     */
    private LinkedHashMap<String,ProductGroupCategory> addInParents(
            LinkedHashMap<String, ProductGroupCategory> topLevel,
            LinkedHashMap<String, ProductGroupCategory> bottomLevel) {

        Iterator it = bottomLevel.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            ProductGroupCategory itemL = (ProductGroupCategory) pair.getValue();
            ProductGroupCategory parentL = topLevel.get(itemL.getParentCategoryCode());
            parentL.addProductGroupCategory(itemL);
        }
        return topLevel;
    }

    /**
     * DatabaseHelper.getDropTableSql uses this name to build the drop statement.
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
