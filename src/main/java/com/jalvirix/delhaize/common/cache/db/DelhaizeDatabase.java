package com.jalvirix.delhaize.common.cache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvirix.delhaize.common.cache.db.helper.DatabaseHelper;

import java.util.List;

/**
 * The app's cache database. The table helpers hand it their CREATE statements through
 * setHelpers; every read and write of a helper goes through the members below.
 */
public class DelhaizeDatabase {

    private static final String DATABASE_NAME = "delhaize.db";
    private static final int DATABASE_VERSION = 2;

    private DatabaseHelper[] mHelpers = new DatabaseHelper[0];
    private OpenHelper mOpenHelper;

    /**
     * Creates every helper's table on first open. On a version change each helper upgrades (drops)
     * its table, the tables are created again, and each helper then restores what it kept aside.
     */
    private class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (DatabaseHelper helper : mHelpers) {
                db.execSQL(helper.getCreateTableSql());
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            for (DatabaseHelper helper : mHelpers) {
                helper.upgradeTables(db, oldVersion, newVersion);
            }
            onCreate(db);
            for (DatabaseHelper helper : mHelpers) {
                helper.updateTables(db);
            }
        }
    }

    public void setHelpers(Context context, DatabaseHelper[] helpers) {
        mHelpers = helpers;
        mOpenHelper = new OpenHelper(context.getApplicationContext());
    }

    private SQLiteDatabase getDatabase() {
        return mOpenHelper.getWritableDatabase();
    }

    public long insert(String table, ContentValues values) {
        return getDatabase().insert(table, null, values);
    }

    public void insert(String table, List<ContentValues> values) {
        insert(table, values, false);
    }

    /**
     * Inserts all rows in one transaction. With replaceOnConflict a row that clashes with an
     * existing key replaces it; otherwise the clashing row is not inserted.
     */
    public void insert(String table, List<ContentValues> values, boolean replaceOnConflict) {
        final SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                if (replaceOnConflict) {
                    db.insertWithOnConflict(table, null, value, SQLiteDatabase.CONFLICT_REPLACE);
                } else {
                    db.insert(table, null, value);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public long insertConflictReplace(String table, ContentValues values) {
        return getDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getDatabase().update(table, values, whereClause, whereArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return getDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return getDatabase().rawQuery(sql, selectionArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return getDatabase().delete(table, whereClause, whereArgs);
    }

    public void clearDataFromTable(String table) {
        getDatabase().delete(table, null, null);
    }
}
