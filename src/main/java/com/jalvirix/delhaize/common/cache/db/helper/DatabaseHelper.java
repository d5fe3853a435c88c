/*
 * Base for per-table helpers: it holds the shared DelhaizeDatabase that subclasses use for queries
 * and writes, and builds a drop statement from each subclass's table name.
 */
package com.jalvirix.delhaize.common.cache.db.helper;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.jalvirix.delhaize.common.cache.db.DelhaizeDatabase;

public abstract class DatabaseHelper {

    private DelhaizeDatabase database;

    /**
     * Adds column constants and SQL type suffixes on top of BaseColumns, whose _ID subclasses use
     * as their primary key column.
     */
    public static class DatabaseHelperColumns implements BaseColumns {

        public static final String COMMA_SEP = ",";

        public static final String COLUMN_ID = "_id";

        public static final String TYPE_TEXT = " TEXT";
        public static final String TYPE_INTEGER = " INTEGER";
        public static final String TYPE_REAL = " REAL";
        public static final String TYPE_BOOLEAN = " BOOLEAN";

    }

    public DatabaseHelper(final DelhaizeDatabase database) {
        this.database = database;
    }

    public void updateTables(final SQLiteDatabase database){
        // override this method for updating table
    }

    /**
     * The default upgrade only drops the table and ignores both version numbers; it does not
     * recreate the table.
     */
    public void upgradeTables(final SQLiteDatabase database, final int oldVersion, final int newVersion){

        database.execSQL(getDropTableSql());
    }

    public String getDropTableSql() {
        return "DROP TABLE IF EXISTS " + getTableName();
    }

    public DelhaizeDatabase getDatabase() {
        return database;
    }

    public abstract String getTableName();

    public abstract String getCreateTableSql();




}
