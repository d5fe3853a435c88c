/*
 * Stores shopping lists in the mylists table and keeps their entries in step through a
 * MyListsEntriesHelper on the same DelhaizeDatabase. Writes turn a UserList into ContentValues.
 * They then look the row up by its unique name to get the _id that links entries to it. Reads run
 * one filtered query and rebuild each row, with or without its entries. Deleting, marking and
 * renaming all go through that name-to-id lookup. During a schema upgrade, upgradeTables snapshots
 * every row into fields and updateTables later reinserts them with their old ids, so updateTables
 * must run after upgradeTables.
 */
package com.jalvirix.delhaize.common.cache.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalvirix.delhaize.common.cache.db.DelhaizeDatabase;
import com.jalvirix.delhaize.common.network.api.model.user.ListEntry;
import com.jalvirix.delhaize.common.network.api.model.user.UserList;

import java.util.ArrayList;

public class MyListsDatabaseHelper extends DatabaseHelper {

    public static final String TAG = MyListsDatabaseHelper.class.getSimpleName();

    public static final String TABLE_NAME = "mylists";

    /**
     * name is UNIQUE, which is what lets getMyListId treat a name as a key. previous_name is
     * created here, but getMyLists never reads it and toContentValues never writes it.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + MyListsColumns.COLUMN_NAME + " TEXT UNIQUE,"
            + MyListsColumns.COLUMN_PREVIOUS_NAME + " TEXT,"
            + MyListsColumns.COLUMN_MODIFIEDTIME + " TEXT,"
            + MyListsColumns.COLUMN_POTENTIAL_PROMOTIONS + " INTEGER,"
            + MyListsColumns.COLUMN_IS_SYNCED + " INTEGER,"
            + MyListsColumns.COLUMN_USER_MODIFIED_TIME + " INTEGER,"
            + MyListsColumns.COLUMN_MARKED_TO_DELETE + " INTEGER )";

    /**
     * Projection for every read in this class. It leaves out previous_name, so cursors built from
     * it cannot supply that column.
     */
    private static final String[] columns = {
            "_id",
            MyListsColumns.COLUMN_NAME,
            MyListsColumns.COLUMN_MODIFIEDTIME,
            MyListsColumns.COLUMN_POTENTIAL_PROMOTIONS,
            MyListsColumns.COLUMN_IS_SYNCED,
            MyListsColumns.COLUMN_USER_MODIFIED_TIME,
            MyListsColumns.COLUMN_MARKED_TO_DELETE
    };

    /**
     * Snapshot of all rows taken by upgradeTables and consumed by restoreBackup; null when there
     * is nothing to restore.
     */
    private UserList[] backupList = null;

    /**
     * Holds the _id of each row in backupList at the same index, so restoreBackup can put rows
     * back under their old ids.
     */
    private long[] backupIds = null;

    /**
     * Entry table helper on the same database. Every list operation that touches entries goes
     * through it, keyed by this table's _id.
     */
    private final MyListsEntriesHelper listEntryHelper;

    public MyListsDatabaseHelper(final DelhaizeDatabase database) {
        super(database);
        listEntryHelper = new MyListsEntriesHelper(database);
    }

    public void clearMyLists() {
        Log.d(TAG, "clearMyLists has been called.");
        // Entries are cleared before the lists and both tables end up empty, so no entry is left
        // pointing at a missing list id.
        listEntryHelper.clearMyListsEntries();
        getDatabase().clearDataFromTable(TABLE_NAME);
    }

    /**
     * Wraps the single list in a one-element array so it takes the same path as addMyLists.
     */
    public void addMyList(Context applicationContext, final UserList userList) {
        UserList[] lists = new UserList[1];
        lists[0] = userList;
        addMyLists(applicationContext, lists);
    }

    /**
     * Each list is inserted, then looked up by name to learn its _id. Its entries are written
     * under that id only when the id is positive.
     */
    public void addMyLists(Context applicationContext, final UserList[] lists) {
        for (UserList userList : lists) {
            ContentValues values = toContentValues(userList);
            getDatabase().insert(TABLE_NAME, values);
            // The id is read back by name rather than taken from the insert. If no row holds the
            // name afterwards, the lookup gives -1 and the entries are skipped. If an older row
            // already had the name, the entries go to that row.
            long listId = getMyListId(userList.getName());
            if (listId > 0) {
                listEntryHelper.addEntries(applicationContext, userList.getEntries(),
                        listId);
            }
        }
    }

    /**
     * Passes getID = true, which makes getMyLists skip the entry query, so each list comes back
     * with an empty entries array.
     */
    public UserList[] getBasicLists(final Context applicationContext) {
        return getLists(applicationContext, null, true, null, false);
    }

    /**
     * Every row, sorted by name, each with its full entries.
     */
    public UserList[] getAllMyLists(final Context applicationContext) {
        return getLists(applicationContext, null, false, null, false);
    }

    /**
     * Only rows with is_synced = 0, each with its full entries.
     */
    public UserList[] getOutOfSyncLists(final Context applicationContext) {
        return getLists(applicationContext, null, false, null, true);
    }

    /**
     * Because names are UNIQUE the query yields at most one row. getLists returns null rather than
     * an empty array when nothing matches, so an unknown name gives null.
     */
    public UserList getList(Context applicationContext, final String myListName) {
        UserList[] list = getLists(applicationContext, myListName, false, null, false);
        return list != null ? list[0] : null;
    }

    /**
     * productCode does not filter which lists come back; it is passed down to the entry query.
     * Every list is returned with its entries limited to that product, so a list without the
     * product has an empty entries array.
     */
    public UserList[] getListsForProduct(Context applicationContext, final String productCode) {
        return getLists(applicationContext, null, false, productCode, false);
    }

    /**
     * Same filter as getOutOfSyncLists (is_synced = 0, sorted by name, entries loaded) but with a
     * fixed selection. Returns null when no row matches.
     */
    public UserList[] getUnSyncedLists(final Context applicationContext) {
        Cursor cursor = null;
        UserList[] myList = null;
        try {
            cursor = getDatabase().query(TABLE_NAME, columns,
                    MyListsColumns.COLUMN_IS_SYNCED + " = ?", new String[]{"0"},
                    null, null, MyListsColumns.COLUMN_NAME + " ASC");

            if (null != cursor && cursor.getCount() > 0) {
                myList = new UserList[cursor.getCount()];

                if (cursor.moveToFirst()) {
                    do {
                        // pos is the cursor's row index, 0 to count-1, so each list lands at its
                        // sorted position.
                        int pos = cursor.getPosition();
                        myList[pos] = getMyLists(applicationContext, cursor, false, null);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return myList;
    }

    /**
     * Returns rows with isMarked = 1, with their entries, or null if none. These are rows flagged
     * by markListForDeletetion that are still in the table.
     */
    public UserList[] getMarkedToDelete(final Context applicationContext) {
        Cursor cursor = null;
        UserList[] myList = null;
        try {
            cursor = getDatabase().query(TABLE_NAME, columns,
                    MyListsColumns.COLUMN_MARKED_TO_DELETE + " = ?", new String[]{"1"},
                    null, null, MyListsColumns.COLUMN_NAME + " ASC");

            if (null != cursor && cursor.getCount() > 0) {
                myList = new UserList[cursor.getCount()];
                if (cursor.moveToFirst()) {
                    do {
                        int pos = cursor.getPosition();
                        myList[pos] = getMyLists(applicationContext, cursor, false, null);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return myList;
    }

    /**
     * The id must be read before the row is deleted, since the entries are found by it. If the
     * name is unknown, the id is -1, so the entry delete targets mylist_id -1 and the list delete
     * matches nothing.
     */
    public void deleteList(final String listName) {
        long id = getMyListId(listName);
        listEntryHelper.removeAllEntriesFromList(id);

        getDatabase().delete(TABLE_NAME,
                MyListsColumns.COLUMN_NAME + " =? ",
                new String[]{listName}
        );
    }

    /**
     * Changes the passed object itself (marked true, synced false) before writing it, so the
     * caller sees the new flags. The row stays in the table; only its columns are updated and its
     * entries are untouched. Nothing happens if item is null or its name has no row.
     */
    public void markListForDeletetion(UserList item) {
        if (item != null) {
            long id = getMyListId(item.getName());
            if (id > 0) {
                item.setMarkedToDelete(true);
                item.setSynced(false);
                ContentValues values = toContentValues(item);
                getDatabase().update(TABLE_NAME,
                        values,
                        MyListsColumns.COLUMN_NAME + " = ? ",
                        new String[]{item.getName()}
                );
            }
        }
    }

    /**
     * The row is found by the old name but updated by _id, so it keeps its id and its entries stay
     * linked while the name column takes newList's name. Returns the number of rows updated, 0
     * when oldName has no row.
     */
    public int renameList(Context applicationContext, final String oldName, UserList newList) {
        long id = getMyListId(oldName);
        int i = 0;
        if (id > 0) {
            i = getDatabase().update(TABLE_NAME,
                    toContentValues(newList),
                    "_id" + " = ? ",
                    new String[]{Long.toString(id)}
            );
            // Entries are upserted, not replaced: entries missing from newList remain in the
            // table.
            listEntryHelper.updateEntry(applicationContext, newList.getEntries(), id);
        }
        return i;
    }

    /**
     * Looks the row up by the list's current name, so it cannot rename; renameList does that.
     * Entries are upserted the same way, and entries absent from list stay.
     */
    public void updateMyList(Context applicationContext, final UserList list) {
        if (list != null) {
            long id = getMyListId(list.getName());
            if (id > 0) {
                getDatabase().update(TABLE_NAME,
                        toContentValues(list),
                        "_id" + " = ? ",
                        new String[]{Long.toString(id)}
                );
                listEntryHelper.updateEntry(applicationContext, list.getEntries(), id);
            }
        }
    }

    /**
     * Builds the WHERE clause from the optional filters. Example: name "Weekly" with out-of-sync
     * only gives "name = ? AND is_synced = ?" with args ["Weekly", "0"]. With neither filter, the
     * selection is an empty string and the args array is empty. getID and productCode only shape
     * how each row becomes a UserList.
     */
    private UserList[] getLists(Context applicationContext, final String myListName,
                                boolean getID, final String productCode,
                                boolean getOnlyOutOfSyncLists) {
        Cursor cursor = null;
        UserList[] myList = null;
        String selection;
        String[] selectionArgs;

        StringBuilder stringBuilder = new StringBuilder();
        ArrayList<String> tempArgs = new ArrayList<>();

        if (myListName != null) {
            stringBuilder.append(MyListsColumns.COLUMN_NAME).append(" = ?");
            tempArgs.add(myListName);
        }
        if (getOnlyOutOfSyncLists) {
            // The AND is needed only when the name clause came first.
            if (myListName != null) {
                stringBuilder.append(" AND ");
            }
            stringBuilder.append(MyListsColumns.COLUMN_IS_SYNCED).append(" = ?");
            tempArgs.add(0 + "");
        }

        selection = stringBuilder.toString();
        selectionArgs = tempArgs.toArray(new String[tempArgs.size()]);

        try {
            cursor = getDatabase().query(TABLE_NAME, columns, selection, selectionArgs,
                    null, null, MyListsColumns.COLUMN_NAME + " ASC");

            if (null != cursor && cursor.getCount() > 0) {
                myList = new UserList[cursor.getCount()];

                if (cursor.moveToFirst()) {
                    do {
                        int pos = cursor.getPosition();
                        myList[pos] = getMyLists(applicationContext, cursor, getID, productCode);

                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        // Null, not an empty array, when no row matched.
        return myList;
    }

    /**
     * Returns the _id of the row with this name, or -1 when no row matches or the query throws.
     * Callers test id > 0 before using it.
     */
    public long getMyListId(final String name) {
        long id = -1;

        Cursor cursor = null;
        try {
            cursor = getDatabase().query(TABLE_NAME, new String[]{"_id",
                            MyListsColumns.COLUMN_NAME}, MyListsColumns.COLUMN_NAME + " = ?",
                    new String[]{name}, null, null, null);

            if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()) {
                id = cursor.getLong(cursor.getColumnIndex("_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return id;
    }

    /**
     * Rebuilds one UserList from the cursor's current row without moving the cursor. isSynced and
     * isMarked become true only when the stored value equals 1.
     */
    private UserList getMyLists(Context applicationContext, Cursor cursor, boolean getID,
                                String productCode) {
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        String name = cursor.getString(cursor.getColumnIndex(MyListsColumns.COLUMN_NAME));
        String modifiedTime = cursor.getString(cursor.getColumnIndex(MyListsColumns.COLUMN_MODIFIEDTIME));
        int potentialPromotions = cursor.getInt(cursor.getColumnIndex(MyListsColumns.COLUMN_POTENTIAL_PROMOTIONS));
        int isSynced = cursor.getInt(cursor.getColumnIndex(MyListsColumns.COLUMN_IS_SYNCED));
        long userModifiedTime = cursor.getLong(cursor.getColumnIndex(MyListsColumns.COLUMN_USER_MODIFIED_TIME));
        int toBeDeleted = cursor.getInt(cursor.getColumnIndex(MyListsColumns.COLUMN_MARKED_TO_DELETE));

        ListEntry[] listEntries = null;
        // When getID is true, the entry query is skipped. A null result from getEntries (no
        // entries) is also turned into an empty array, so the list's entries are never null.
        if (!getID) {
            listEntries = listEntryHelper.getEntries(applicationContext, id, productCode);
        }
        if (listEntries == null) {
            listEntries = new ListEntry[0];
        }

        UserList list = new UserList(name, modifiedTime, potentialPromotions,
                listEntries, isSynced == 1, userModifiedTime);
        list.setMarkedToDelete(toBeDeleted == 1);
        return list;
    }

    /**
     * Writes every stored column except _id and previous_name. _id is left to the table, or added
     * by restoreBackup.
     */
    private ContentValues toContentValues(final UserList list) {
        ContentValues values = new ContentValues();
        values.put(MyListsColumns.COLUMN_NAME, list.getName());
        values.put(MyListsColumns.COLUMN_MODIFIEDTIME, list.getModifiedTime());
        values.put(MyListsColumns.COLUMN_POTENTIAL_PROMOTIONS, list.getPotentialPromotions());
        values.put(MyListsColumns.COLUMN_IS_SYNCED, list.isSynced() ? 1 : 0);
        values.put(MyListsColumns.COLUMN_USER_MODIFIED_TIME, list.getUserModifiedTime());
        values.put(MyListsColumns.COLUMN_MARKED_TO_DELETE, (list.isMarkedForDeletion() ? 1 : 0));
        return values;
    }

    /**
     * Same row mapping as getMyLists, but with no entries and no use of the entry helper. It reads
     * only the cursor built on the database passed to the upgrade.
     */
    private UserList prepareToBackup(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        String name = cursor.getString(cursor.getColumnIndex(MyListsColumns.COLUMN_NAME));
        String modifiedTime = cursor.getString(cursor
                .getColumnIndex(MyListsColumns.COLUMN_MODIFIEDTIME));
        int potentialPromotions = cursor.getInt(cursor
                .getColumnIndex(MyListsColumns.COLUMN_POTENTIAL_PROMOTIONS));
        int isSynced = cursor.getInt(cursor.getColumnIndex(MyListsColumns.COLUMN_IS_SYNCED));
        long userModifiedTime = cursor
                .getLong(cursor.getColumnIndex(MyListsColumns.COLUMN_USER_MODIFIED_TIME));
        int toBeDeleted = cursor.getInt(cursor.getColumnIndex(MyListsColumns.COLUMN_MARKED_TO_DELETE));

        UserList list = new UserList(name, modifiedTime, potentialPromotions,
                new ListEntry[0], isSynced == 1, userModifiedTime);
        list.setMarkedToDelete(toBeDeleted == 1);
        return list;
    }

    /**
     * Reads every row from the given db, not from getDatabase(). As a side effect it refills
     * backupIds in step with the returned array. On an empty table it returns null and leaves
     * backupIds as it was.
     */
    private UserList[] getListsToBackup(SQLiteDatabase db) {
        Cursor cursor = null;
        UserList[] myList = null;
        try {
            cursor = db.query(TABLE_NAME, columns,
                    null, null, null, null, MyListsColumns.COLUMN_NAME + " ASC");

            if (null != cursor && cursor.getCount() > 0) {
                myList = new UserList[cursor.getCount()];
                backupIds = new long[cursor.getCount()];
                if (cursor.moveToFirst()) {
                    do {
                        int pos = cursor.getPosition();
                        myList[pos] = prepareToBackup(cursor);
                        backupIds[pos] = cursor.getLong(cursor.getColumnIndex("_id"));
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return myList;
    }

    /**
     * Restored rows keep their original _id values. backupList is set to null afterwards, so a
     * second call inserts nothing.
     */
    public void restoreBackup(SQLiteDatabase db) {
        if (backupList != null) {
            for (int i = 0; i < backupList.length; i++) {
                ContentValues values = toContentValues(backupList[i]);
                values.put("_id", backupIds[i]);
                db.insert(TABLE_NAME, null, values);
            }
        }
        backupList = null;
        backupIds = null;
    }

    /**
     * The snapshot is taken before the base class upgrade runs; restoring happens later in
     * updateTables.
     */
    @Override
    public void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        backupList = getListsToBackup(db);

        // Do the table upgrade.
        super.upgradeTables(db, oldVersion, newVersion);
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
     * Expected to run after upgradeTables; otherwise backupList is null and nothing is inserted.
     */
    @Override
    public void updateTables(SQLiteDatabase db) {
        restoreBackup(db);
    }

    /**
     * Column names used alike by the create statement, the projection and the ContentValues keys.
     */
    public static class MyListsColumns extends DatabaseHelperColumns {
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_PREVIOUS_NAME = "previous_name";
        public static final String COLUMN_MODIFIEDTIME = "modifiedTime";
        public static final String COLUMN_POTENTIAL_PROMOTIONS = "potentialPromotions";
        public static final String COLUMN_IS_SYNCED = "is_synced";
        public static final String COLUMN_USER_MODIFIED_TIME = "user_modified_time";
        public static final String COLUMN_MARKED_TO_DELETE = "isMarked";
    }

}
