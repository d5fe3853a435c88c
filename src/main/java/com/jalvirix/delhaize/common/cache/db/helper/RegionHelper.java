/*
 * Maps Region objects to rows of the regions table and back. toContentValues turns a region into
 * column values for the insert methods, and getRegion rebuilds a region from a cursor row. The
 * table is keyed by the iso code. StoreDetailsHelper joins its store rows to this table on that
 * code and reuses getRegion on the joined cursor.
 */
package com.jalvirix.delhaize.common.cache.db.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jalvirix.delhaize.common.cache.db.DelhaizeDatabase;
import com.jalvirix.delhaize.common.network.api.model.user.Region;

import java.util.List;

public class RegionHelper extends DatabaseHelper {

    public static final String TABLE_NAME = "regions";

    /**
     * The iso code is the primary key, so each code can have at most one region row.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + RegionColumns.COLUMN_ISO_CODE + " TEXT PRIMARY KEY , "
            + RegionColumns.COLUMN_COUNTRY_ISO + " TEXT, "
            + RegionColumns.COLUMN_ISO_CODE_SHORT + " TEXT,"
            + RegionColumns.COLUMN_NAME + " TEXT, "
            + "FOREIGN KEY(" + RegionColumns.COLUMN_ISO_CODE + ") REFERENCES stores(" + StoreDetailsHelper.StoreColumns.COLUMN_REGION_ID + ")"
            + ", FOREIGN KEY(" + RegionColumns.COLUMN_ISO_CODE + ") REFERENCES stores(" + StoreDetailsHelper.StoreColumns.COLUMN_REGION_ID + ")"
            + ")";

    public RegionHelper(DelhaizeDatabase database) {
        super(database);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getCreateTableSql() {
        return SQL_CREATE_TABLE;
    }

    public void insertRegions(List<ContentValues> regions) {
        getDatabase().insert(TABLE_NAME, regions, true);
    }

    /**
     * Regions without an iso code are skipped, since the key column would be empty. A region whose
     * code is already stored goes through insertConflictReplace against that primary key.
     */
    public void insertRegion(@Nullable Region region) {
        if (region != null && region.getIsoCode() != null) {
            getDatabase().insertConflictReplace(TABLE_NAME, toContentValues(region));
        }
    }

    /**
     * Returns null when the iso code column is null or empty, which is what a LEFT JOIN gives for
     * a store row with no matching region. The cursor must already be on a row; it is neither
     * moved nor closed here.
     */
    @Nullable
    public Region getRegion(Cursor cursor) {
        String isoCode = cursor.getString(cursor.getColumnIndex(RegionColumns.COLUMN_ISO_CODE));
        if (TextUtils.isEmpty(isoCode)) {
            return null;
        }

        String countryIso = cursor.getString(cursor.getColumnIndex(RegionColumns.COLUMN_COUNTRY_ISO));
        String name = cursor.getString(cursor.getColumnIndex(RegionColumns.COLUMN_NAME));
        String isoCodeShort = cursor.getString(cursor.getColumnIndex(RegionColumns.COLUMN_ISO_CODE_SHORT));
        return new Region.Builder()
                .countryIso(countryIso)
                .isoCode(isoCode)
                .name(name)
                .isoCodeShort(isoCodeShort)
                .build();


    }

    /**
     * All four columns are put even when a getter returns null, so a missing field is stored as
     * NULL.
     */
    public ContentValues toContentValues(Region region) {
        final ContentValues values = new ContentValues();
        values.put(RegionColumns.COLUMN_NAME, region.getName());
        values.put(RegionColumns.COLUMN_COUNTRY_ISO, region.getCountryIso());
        values.put(RegionColumns.COLUMN_ISO_CODE_SHORT, region.getIsoCodeShort());
        values.put(RegionColumns.COLUMN_ISO_CODE, region.getIsoCode());
        return values;
    }

    public static class RegionColumns extends DatabaseHelper.DatabaseHelperColumns {

        public static final String COLUMN_COUNTRY_ISO = "countryIso";
        public static final String COLUMN_ISO_CODE_SHORT = "isoCodeShort";
        public static final String COLUMN_ISO_CODE = "isoCode";
        public static final String COLUMN_NAME = "name";
    }

}
