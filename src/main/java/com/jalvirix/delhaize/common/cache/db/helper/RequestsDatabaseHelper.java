/*
 * Caches per-request metadata in the requests table: one row per url and store id pair, holding an
 * etag, a max-age timestamp, locale, response data and a request type. addRequest replaces any row
 * for the pair, and getRequest reads it back as a RequestMeta. The delete methods remove rows by
 * pair, by type, or all at once.
 */
package com.jalvirix.delhaize.common.cache.db.helper;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalvirix.delhaize.common.cache.db.DelhaizeDatabase;
import com.jalvirix.delhaize.common.cache.db.RequestMeta;

public class RequestsDatabaseHelper extends DatabaseHelper {

    private static final String TABLE_NAME = "requests";
    private static final String TAG = RequestsDatabaseHelper.class.getSimpleName();

    /**
     * The max age column is TEXT, so the timestamp is written as a decimal string and parsed back
     * with Long.parseLong in getRequest.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + RequestColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + RequestColumns.COLUMN_URL + " TEXT,"

            + RequestColumns.COLUMN_STORE_ID + " TEXT,"
            + RequestColumns.COLUMN_MAX_AGE + " TEXT,"
            + RequestColumns.COLUMN_LOCALE + " INTEGER,"
            + RequestColumns.COLUMN_DATA + " TEXT,"
            + RequestColumns.COLUMN_REQUEST_TYPE + " TEXT,"
            + RequestColumns.COLUMN_E_TAG + " TEXT "
            + ")";

    public RequestsDatabaseHelper(DelhaizeDatabase database) {
        super(database);
    }

    /**
     * The column names are private, so only this class builds queries against the table.
     */
    public static class RequestColumns extends DatabaseHelper.DatabaseHelperColumns {
        private static final String COLUMN_URL = "url";

        private static final String COLUMN_STORE_ID = "store_id";

        private static final String COLUMN_MAX_AGE = "max_age";

        private static final String COLUMN_LOCALE = "locale";

        private static final String COLUMN_DATA = "data";

        private static final String COLUMN_REQUEST_TYPE = "request_type";

        private static final String COLUMN_E_TAG = "etag";
    }

    public void clearRequests() {
        getDatabase().clearDataFromTable(TABLE_NAME);
    }

    /**
     * Deleting the rows for the same url and store id before inserting keeps at most one row per
     * pair through this method. Without it, later entries would pile up and getRequest would only
     * see the first one. For example, a maxAgeTimestamp of 1500 is stored as the text "1500".
     */
    public void addRequest(String url, String storeId, String eTag,  long maxAgeTimestamp, String locale, String data, String requestType) {

        String whereClause = RequestColumns.COLUMN_URL + "=? AND " + RequestColumns.COLUMN_STORE_ID + "=?";
        String[] whereArgs = new String[]{url, storeId};

        getDatabase().delete(TABLE_NAME, whereClause, whereArgs);

        ContentValues values = new ContentValues();
        values.put(RequestColumns.COLUMN_URL, url);
        values.put(RequestColumns.COLUMN_STORE_ID, storeId);
        values.put(RequestColumns.COLUMN_E_TAG, eTag);
        values.put(RequestColumns.COLUMN_MAX_AGE, maxAgeTimestamp+"");
        values.put(RequestColumns.COLUMN_LOCALE, locale);
        values.put(RequestColumns.COLUMN_DATA, data);
        values.put(RequestColumns.COLUMN_REQUEST_TYPE, requestType);

        getDatabase().insert(TABLE_NAME, values);
    }

    /**
     * Returns the number of rows removed, which is zero when no row matched.
     */
    public int deleteRequest(String url, String storeId) {
        final String selection = RequestColumns.COLUMN_URL + "=? AND " + RequestColumns.COLUMN_STORE_ID + "=?";
        String[] selectionArgs = new String[]{url, storeId};
        return getDatabase().delete(TABLE_NAME, selection, selectionArgs);
    }

    /**
     * Removes every cached row whose request type equals the argument and returns how many were
     * removed.
     */
    public int deleteRequestsOfType(String requestType){
        final String selection = RequestColumns.COLUMN_REQUEST_TYPE + "=?";
        String[] selectionArgs = new String[]{requestType};
        return getDatabase().delete(TABLE_NAME, selection, selectionArgs);
    }

    /**
     * Returns null when no row matches; otherwise only the first matching row is read. The cursor
     * is closed in the finally block on both paths, including after the return inside the try.
     */
    public RequestMeta getRequest(String url, String storeId) {

        String selection = RequestColumns.COLUMN_URL + "=? AND " + RequestColumns.COLUMN_STORE_ID + "=?";
        String[] selectionArgs = new String[]{url, storeId};

        Cursor cursor = null;
        try {
            cursor = getDatabase().query(TABLE_NAME, null, selection, selectionArgs,
                    null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(RequestColumns._ID));
                String urlString = cursor.getString(cursor.getColumnIndex(RequestColumns.COLUMN_URL));
                String etag = cursor.getString(cursor.getColumnIndex(RequestColumns.COLUMN_E_TAG));
                String locale = cursor.getString(cursor.getColumnIndex(RequestColumns.COLUMN_LOCALE));
                String data = cursor.getString(cursor.getColumnIndex(RequestColumns.COLUMN_DATA));
                String requestType = cursor.getString(cursor.getColumnIndex(RequestColumns.COLUMN_REQUEST_TYPE));
                String maxAgeString = cursor.getString(cursor.getColumnIndex(RequestColumns.COLUMN_MAX_AGE));

                // The stored text is turned back into a long here, so "1500" gives 1500.
                return new RequestMeta(id, urlString, etag, Long.parseLong(maxAgeString), locale, data, requestType);

            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getCreateTableSql() {
        return SQL_CREATE_TABLE;
    }
}
