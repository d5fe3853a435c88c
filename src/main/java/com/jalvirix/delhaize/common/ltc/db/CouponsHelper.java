/*
 * Stores coupons in a SQLite table keyed by a unique coupon_id and turns rows back into Coupon
 * objects. Writes go through toContentValues and an update-then-insert on coupon_id. Every read
 * maps rows with the private getCoupon(Context, Cursor). Booleans are stored as 0/1 and images as
 * one JSON array string. Array reads come back ordered by valid_from ascending and return null
 * rather than an empty array when no row matches.
 */
package com.jalvirix.delhaize.common.ltc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jalvirix.delhaize.common.cache.db.DelhaizeDatabase;
import com.jalvirix.delhaize.common.cache.db.helper.DatabaseHelper;
import com.jalvirix.delhaize.common.ltc.network.model.Coupon;
import com.jalvirix.delhaize.common.network.api.model.JsonFactory;
import com.jalvirix.delhaize.common.network.api.model.ModelFactory;
import com.jalvirix.delhaize.common.network.api.model.catalog.Image;

public class CouponsHelper extends DatabaseHelper {

    private static final String TABLE_NAME = "coupons";

    /**
     * Column names used by the queries, the row mapping and SQL_CREATE_TABLE; a rename must be
     * made in all of them.
     */
    public static class CouponColumns extends DatabaseHelperColumns {

        private static final String COLUMN_COUPON_ID = "coupon_id";
        private static final String COLUMN_REWARD_TYPE = "reward_type";
        private static final String COLUMN_TITLE = "title";
        private static final String COLUMN_SHORT_DESCRIPTION = "short_description";
        private static final String COLUMN_FULL_DESCRIPTION = "full_description";
        private static final String COLUMN_ACTIVATED = "activated";
        private static final String COLUMN_ENABLED = "enabled";
        private static final String COLUMN_VALID_FROM = "valid_from";
        private static final String COLUMN_VALID_TO = "valid_to";
        private static final String COLUMN_IMAGES = "images";
        private static final String COLUMN_PRIORITY = "priority";
        private static final String COLUMN_REWARD_VALUE = "reward_value";
    }

    public CouponsHelper(DelhaizeDatabase database) {
        super(database);
    }

    /**
     * Exact match on coupon_id; the UNIQUE constraint allows at most one row, and null is returned
     * when there is none. The cursor is closed in finally even if mapping throws.
     */
    public Coupon getCoupon(Context context, String couponId) {
        Cursor cursor = null;
        Coupon coupon = null;

        try {
            String selection = "coupon_id = ?";
            String[] selectionArgs = new String[]{
                    couponId
            };

            cursor = getDatabase().query(TABLE_NAME, null, selection, selectionArgs, null, null, null);

            if (cursor.getCount() > 0 && cursor.moveToFirst()) {

                coupon = getCoupon(context, cursor);
            }

        } finally {
            if (cursor != null) cursor.close();
        }

        return coupon;
    }

    /**
     * Array length is the cursor row count, and each row goes into the slot at its cursor
     * position. Returns null when the table is empty.
     */
    public Coupon[] getCoupons(Context context) {
        Cursor cursor = null;
        Coupon[] coupons = null;
        try {
            String orderBy = CouponColumns.COLUMN_VALID_FROM + " ASC";

            cursor = getDatabase().query(TABLE_NAME, null, null, null, null, null, orderBy);

            if (cursor != null && cursor.moveToFirst()) {
                coupons = new Coupon[cursor.getCount()];

                do {
                    int pos = cursor.getPosition();
                    coupons[pos] = getCoupon(context, cursor);

                } while (cursor.moveToNext());
            }

        } finally {
            if (cursor != null) cursor.close();
        }

        return coupons;
    }

    /**
     * A negative activateStatus ignores activation and filters by reward type only. Otherwise it
     * filters by activation, and also by reward type when one is given. For example, 1 and "X"
     * give "activated = ? AND reward_type = ?" with ["1", "X"]. Status values match the 0/1 that
     * toContentValues stores.
     */
    public Coupon[] getFilteredCoupons(Context context, int activateStatus, String rewardType) {
        Cursor cursor = null;
        Coupon[] coupons = null;
        try {

            String orderBy = CouponColumns.COLUMN_VALID_FROM + " ASC";
            String selection;
            String[] selectionArgs;

            if (activateStatus < 0) {
                selection = CouponColumns.COLUMN_REWARD_TYPE + " = ?";
                selectionArgs = new String[]{rewardType};
            } else {
                //filter by activation status, and by reward type when one is given
                if (rewardType == null) {
                    selection = CouponColumns.COLUMN_ACTIVATED + " = ? ";
                    selectionArgs = new String[]{String.valueOf(activateStatus)};
                } else {
                    selection = CouponColumns.COLUMN_ACTIVATED + " = ?" + " AND " + CouponColumns.COLUMN_REWARD_TYPE + " = ?";
                    selectionArgs = new String[]{String.valueOf(activateStatus), rewardType};
                }
            }

            cursor = getDatabase().query(TABLE_NAME, null, selection, selectionArgs, null, null, orderBy);

            if (cursor != null && cursor.moveToFirst()) {
                coupons = new Coupon[cursor.getCount()];

                do {
                    int pos = cursor.getPosition();
                    coupons[pos] = getCoupon(context, cursor);

                } while (cursor.moveToNext());
            }

        } finally {
            if (cursor != null) cursor.close();
        }

        return coupons;
    }

    /**
     * Reads the cursor's current row by column name; activated and enabled are true only for a
     * stored 1, and the images JSON is parsed back into an Image array.
     */
    private Coupon getCoupon(Context context, Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndex(CouponColumns.COLUMN_COUPON_ID));
        String rewardType = cursor.getString(cursor.getColumnIndex(CouponColumns.COLUMN_REWARD_TYPE));
        String title = cursor.getString(cursor.getColumnIndex(CouponColumns.COLUMN_TITLE));
        String shortDescription = cursor.getString(cursor.getColumnIndex(CouponColumns.COLUMN_SHORT_DESCRIPTION));
        String fullDescription = cursor.getString(cursor.getColumnIndex(CouponColumns.COLUMN_FULL_DESCRIPTION));
        boolean activated = cursor.getInt(cursor.getColumnIndex(CouponColumns.COLUMN_ACTIVATED)) == 1;
        boolean enabled = cursor.getInt(cursor.getColumnIndex(CouponColumns.COLUMN_ENABLED)) == 1;
        long validFrom = cursor.getLong(cursor.getColumnIndex(CouponColumns.COLUMN_VALID_FROM));
        long validTo = cursor.getLong(cursor.getColumnIndex(CouponColumns.COLUMN_VALID_TO));

        String imageJson = cursor.getString(cursor.getColumnIndex(CouponColumns.COLUMN_IMAGES));
        Image[] imagesArray = ModelFactory.getItem(imageJson, Image[].class);

        String priority = cursor.getString(cursor.getColumnIndex(CouponColumns.COLUMN_PRIORITY));
        String rewardValue = cursor.getString(cursor.getColumnIndex(CouponColumns.COLUMN_REWARD_VALUE));

        final Coupon coupon = new Coupon(id, rewardType, title, shortDescription, fullDescription, activated, enabled,
                validFrom, validTo, imagesArray, priority, rewardValue);


        return coupon;
    }

    public void clearCoupons() {
        getDatabase().clearDataFromTable(TABLE_NAME);
    }

    /**
     * A null array throws NullPointerException in the loop; null elements are skipped by
     * addCoupon.
     */
    public void addCoupons(Context context, Coupon[] coupons) {

        for (Coupon coupon : coupons) {
            addCoupon(context, coupon);
        }
    }

    /**
     * Upsert: update the row with this coupon_id, and insert only when no row changed, so the
     * UNIQUE coupon_id constraint is never hit. A null coupon is ignored.
     */
    public void addCoupon(Context context, Coupon coupon) {
        if (coupon != null) {
            ContentValues values = toContentValues(context, coupon);

            int rowsUpdated = getDatabase().update(TABLE_NAME, values,
                    CouponColumns.COLUMN_COUPON_ID + " = ?",
                    new String[]{coupon.getCouponID()});

            if (rowsUpdated < 1) {
                getDatabase().insert(TABLE_NAME, values);
            }
        }
    }

    private ContentValues toContentValues(Context context, Coupon coupon) {
        ContentValues values = new ContentValues();
        values.put(CouponColumns.COLUMN_COUPON_ID, coupon.getCouponID());
        values.put(CouponColumns.COLUMN_REWARD_TYPE, coupon.getCouponRewardType());
        values.put(CouponColumns.COLUMN_TITLE, coupon.getTitle());
        values.put(CouponColumns.COLUMN_SHORT_DESCRIPTION, coupon.getShortDescription());
        values.put(CouponColumns.COLUMN_FULL_DESCRIPTION, coupon.getFullDescription());
        values.put(CouponColumns.COLUMN_ACTIVATED, coupon.isActivated() ? 1 : 0);
        values.put(CouponColumns.COLUMN_ENABLED, coupon.isEnabled() ? 1 : 0);
        values.put(CouponColumns.COLUMN_VALID_FROM, coupon.getValidFrom());
        values.put(CouponColumns.COLUMN_VALID_TO, coupon.getValidTo());

        // An empty string is stored when the coupon has no images, so the column holds no SQL NULL
        // from this path.
        String imageJson = "";
        if (coupon.getCouponImages() != null) {
            imageJson = JsonFactory.toJson(coupon.getCouponImages());
        }

        values.put(CouponColumns.COLUMN_IMAGES, imageJson);
        values.put(CouponColumns.COLUMN_PRIORITY, coupon.getPriority());
        values.put(CouponColumns.COLUMN_REWARD_VALUE, coupon.getRewardValue());


        return values;
    }

    /**
     * Deletes by coupon_id only; the coupon's other fields are not compared.
     */
    public void removeCoupon(Coupon coupon) {
        String selection = CouponColumns.COLUMN_COUPON_ID + " = ?";
        String[] whereArgs = new String[]{coupon.getCouponID()};
        getDatabase().delete(TABLE_NAME, selection, whereArgs);
    }

    /**
     * Returns the same literal as TABLE_NAME.
     */
    @Override
    public String getTableName() {
        return "coupons";
    }

    @Override
    public String getCreateTableSql() {
        return SQL_CREATE_TABLE;
    }

    /**
     * _id is an internal autoincrement key; the unique, non-null coupon_id is the key used by
     * every lookup, update and delete.
     */
    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE " + "coupons" + " (" +
                    CouponColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    CouponColumns.COLUMN_COUPON_ID + " TEXT NOT NULL UNIQUE," +
                    CouponColumns.COLUMN_REWARD_TYPE + " TEXT," +
                    CouponColumns.COLUMN_TITLE + " TEXT," +
                    CouponColumns.COLUMN_SHORT_DESCRIPTION + " TEXT," +
                    CouponColumns.COLUMN_FULL_DESCRIPTION + " TEXT," +
                    CouponColumns.COLUMN_ACTIVATED + " BOOLEAN," +
                    CouponColumns.COLUMN_ENABLED + " BOOLEAN," +
                    CouponColumns.COLUMN_VALID_FROM + " INTEGER," +
                    CouponColumns.COLUMN_VALID_TO + " INTEGER," +
                    CouponColumns.COLUMN_IMAGES + " TEXT," +
                    CouponColumns.COLUMN_PRIORITY + " TEXT," +
                    CouponColumns.COLUMN_REWARD_VALUE + " TEXT" +
                    " )";
}
