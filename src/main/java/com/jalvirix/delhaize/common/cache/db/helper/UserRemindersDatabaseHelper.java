package com.jalvirix.delhaize.common.cache.db.helper;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalvirix.delhaize.common.cache.db.DelhaizeDatabase;
import com.jalvirix.delhaize.common.network.api.model.user.Reminder;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contains method for accessing to {@link com.jalvirix.delhaize.common.cache.db.DelhaizeDatabase}.<br/>
 * Table keeps all user reminders.
 */
public class UserRemindersDatabaseHelper extends DatabaseHelper {
	
	/** The name of the table. */
	public static final String TABLE_NAME = "user_reminders";
	
	/** The sql query for creating table. */
	public static final String SQL_CREATE_TABLE = "CREATE TABLE user_reminders ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ UserRemindersColumns.COLUMN_NAME + " TEXT,"
			+ UserRemindersColumns.COLUMN_SELECTED + " INTEGER )";
	
	/** List of columns in {@value #TABLE_NAME} table. */
	private final String[] columns = {"_id",
									  UserRemindersColumns.COLUMN_NAME,
									  UserRemindersColumns.COLUMN_SELECTED};
	
	/**
	 * Creates a new UserRemindersDatabaseHelper.
	 *
	 * @param database the database
	 */
	public UserRemindersDatabaseHelper(final DelhaizeDatabase database) {
		super(database);
	}
	
	/**
	 * Removes all {@link Reminder} rows from the user_reminders table.
	 */
	public void clearUserReminders() {
		getDatabase().clearDataFromTable(TABLE_NAME);
	}
	
	/**
	 * Insert/update {@link Reminder} item in table. {@link Reminder} is uniquely identified by it's name.
	 *
	 * @param reminder the reminder
	 */
	public void insertUserReminder(final Reminder reminder) {
		// Create a new map of values, where column names are the keys
		final ContentValues values = new ContentValues();
		// The values are only used when no row has this name yet. The update below decides whether
		// a row is inserted.
		values.put(UserRemindersColumns.COLUMN_NAME, reminder.getName());
		// SQLite has no boolean type, so the selected flag is stored as 1 or 0. Reading treats
		// only 1 as selected.
		values.put(UserRemindersColumns.COLUMN_SELECTED, (reminder.isSelected() ? 1 : 0));
		
		// if there are no rows updated, insert data, unique is reminder name
		if (updateReminder(reminder) == 0) {
			// add new row
			getDatabase().insert(TABLE_NAME, values);
		}
	}
	
	/**
	 * Remove a {@link Reminder} entry based on its name.
	 *
	 * @param reminder the reminder
	 */
	public void removeReminder(final Reminder reminder) {
		// The table has no unique constraint on name, so every row with this name is deleted.
		final String selection = UserRemindersColumns.COLUMN_NAME + " = ?";
		final String[] selectionArgs = {reminder.getName()};
		
		getDatabase().delete(TABLE_NAME, selection, selectionArgs);
	}
	
	/**
	 * Remove multiple {@link Reminder} entries based on its name.
	 *
	 * @param reminders the reminders
	 */
	public void removeReminder(final List<Reminder> reminders) {
		// An empty list deletes nothing. Each reminder is deleted in its own call.
		for (final Reminder reminder : reminders) {
			removeReminder(reminder);
		}
	}
	
	/**
	 * Update a {@link Reminder} entry based on its name.
	 *
	 * @param reminder the reminder
	 * @return the number of rows updated
	 */
	public int updateReminder(final Reminder reminder) {
		final ContentValues values = new ContentValues();
		values.put(UserRemindersColumns.COLUMN_NAME, reminder.getName());
		values.put(UserRemindersColumns.COLUMN_SELECTED, (reminder.isSelected() ? 1 : 0));
		
		final String selection = UserRemindersColumns.COLUMN_NAME + " = ?";
		final String[] selectionArgs = {reminder.getName()};
		
		// Returns the number of rows whose name matched. insertUserReminder inserts a new row only
		// when this is 0.
		return getDatabase().update(TABLE_NAME, values, selection, selectionArgs);
	}
	
	/**
	 * Update multiple {@link Reminder} entries based on its name.
	 *
	 * @param reminders the reminders
	 */
	public void updateReminder(final List<Reminder> reminders) {
		// The row counts from the single updates are discarded.
		for (final Reminder reminder : reminders) {
			updateReminder(reminder);
		}
	}
	
	/**
	 * Fetches a {@link Reminder} item from table.
	 *
	 * @param name unique name to identify reminder
	 * @param listId id of the list we are fetching data from
	 * @return Reminder item from DB with associated input name, or null if none was found
	 */
	public Reminder getReminder(final String name, final String listId) {
		Reminder reminder = null;
		Cursor cursor = null;
		
		final String selection = UserRemindersColumns.COLUMN_NAME + " = ?";
		final String[] selectionArgs = {name};
		
		try {
			cursor = getDatabase().query(TABLE_NAME,
										 columns,
										 selection,
										 selectionArgs,
										 null,
										 null,
										 null);
			
			// Only the first matching row is turned into a Reminder, even when several rows share
			// the name.
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					reminder = getReminder(cursor);
				}
			}
		} finally {
			// The cursor is closed in finally so it is released even when the query or the row
			// read throws.
			if (cursor != null) {
				cursor.close();
			}
		}
		return reminder;
	}
	
	/**
	 * Fetches all {@link Reminder} items from table.
	 *
	 * @return list of {@link Reminder} items from DB
	 */
	public List<Reminder> getAllReminders() {
		Cursor cursor = null;
		final List<Reminder> reminders = new ArrayList<>();
		try {
			cursor = getDatabase().query(TABLE_NAME,
										 columns,
										 null,
										 null,
										 null,
										 null,
										 UserRemindersColumns.COLUMN_NAME + " ASC");
			// An empty table gives an empty list, never null.
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						reminders.add(getReminder(cursor));
					} while (cursor.moveToNext());
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return reminders;
	}
	
	/**
	 * Builds a {@link Reminder} from the current row of the cursor.
	 *
	 * @param cursor pointer to the db
	 * @return Reminder item for linked to the cursor
	 */
	private Reminder getReminder(final Cursor cursor) {
		
		// Columns are looked up by name, so the projection must include name and selected.
		final String name = cursor.getString(cursor.getColumnIndex(UserRemindersColumns.COLUMN_NAME));
		final int isSelected = cursor.getInt(cursor.getColumnIndex(UserRemindersColumns.COLUMN_SELECTED));
		// Any stored value other than 1, including 0, reads as not selected.
		return new Reminder(name, isSelected == 1);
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
	 * Removes all {@link Reminder} rows from the user_reminders table.
	 */
	public void clearReminders() {
		// A null selection matches every row, so all reminders are removed.
		getDatabase().delete(TABLE_NAME, null, null);
	}
	
	/**
	 * Column names shared by the create statement, the projection and the queries.
	 */
	public static class UserRemindersColumns extends DatabaseHelperColumns {
		
		/** The item name. Name given by user of this reminder */
		public static final String COLUMN_NAME = "name";
		
		/** The item selected. True if this reminder is selected, false otherwise */
		public static final String COLUMN_SELECTED = "selected";
	}
}
