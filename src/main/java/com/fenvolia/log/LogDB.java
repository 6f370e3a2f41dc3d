/*
 * Stores log rows in one SQLite table with three text columns, date, message and category, and
 * reads them back as Logs. getHelper hands out a single shared helper. Inserts fill a missing
 * category with No Category, and both reads return at most the 100 newest rows ordered by the date
 * text. A SQLiteException during a read returns whatever rows were collected before it.
 */
package com.fenvolia.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class LogDB extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "settings";
	private static final String DICTIONARY_TABLE_NAME = "log";
	private static final int DATABASE_VERSION = 5;

	private static final String LOG_DATE = "date";
	private static final String LOG_MESSAGE = "message";
	private static final String LOG_CATEGORY = "category";
	private static final String DICTIONARY_TABLE_CREATE = "CREATE TABLE " + DICTIONARY_TABLE_NAME + " ("
			+ LOG_DATE + " TEXT, " + " " + LOG_MESSAGE
			+ " TEXT, " + " " + LOG_CATEGORY + " TEXT" + ");";
	private static final String CATEGORY_NO_CATEGORY = "No Category";
	private static LogDB instance = null;

	/**
	 * This is synchronized so that two threads cannot each build a helper. The instance built from
	 * the first caller's context is returned to every later caller.
	 */
	public static synchronized LogDB getHelper(Context context) {
		if (instance == null)
			instance = new LogDB(context);

		return instance;
	}

	private LogDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DICTIONARY_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and recreates it empty, so stored rows do not survive
		// an upgrade.
		db.execSQL("DROP TABLE " + DICTIONARY_TABLE_NAME);
		onCreate(db);
	}

	public void clear() {
		getWritableDatabase().delete(DICTIONARY_TABLE_NAME, null, null);
	}

	public void insertLog(String date, String message, String category) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues cv = new ContentValues();

		cv.put(LOG_DATE, date);
		cv.put(LOG_MESSAGE, message);
		cv.put(LOG_CATEGORY, category != null ? category : CATEGORY_NO_CATEGORY);

		db.insert(DICTIONARY_TABLE_NAME, null, cv);
	}

	public void insertLog(String date, String message) {
		insertLog(date, message, CATEGORY_NO_CATEGORY);
	}

	public Logs getLogs() {
		Logs toReturn = new Logs();
		try {
			SQLiteDatabase db = getReadableDatabase();

			// Sorting the date text in descending order matches time order only because the
			// writers use a fixed-width stamp.
			Cursor cursor = db.query(DICTIONARY_TABLE_NAME, null, null, null, null,
					null, LOG_DATE + " DESC", "100");

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Log log = new Log();

				// All columns are selected, so the indexes follow the create order: 0 is date, 1
				// is message and 2 is category.
				log.setDate(cursor.getString(0));
				log.setMessage(cursor.getString(1));
				String category = cursor.getString(2);
				// Substituting No Category keeps null names out of LogGroups, whose name
				// comparisons call equals on a group's name.
				if (category == null)
					category = CATEGORY_NO_CATEGORY;
				log.setCategory(category);
				toReturn.add(log);

				cursor.moveToNext();
			}
			cursor.close();
		} catch (SQLiteException exception) {
		}

		return toReturn;
	}

	public Logs getLogsByCategory(String category) {
		Logs toReturn = new Logs();
		try {
			// A null category returns an empty list without opening the database. These rows get
			// no category set on them, since the caller already knows it.
			if (category != null) {
				SQLiteDatabase db = getReadableDatabase();

				Cursor cursor = db.query(DICTIONARY_TABLE_NAME, null, LOG_CATEGORY + " = ?", new String[] { category }, null,
						null, LOG_DATE + " DESC", "100");

				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Log log = new Log();

					log.setDate(cursor.getString(0));
					log.setMessage(cursor.getString(1));
					toReturn.add(log);

					cursor.moveToNext();
				}
				cursor.close();
			}
		} catch (SQLiteException exception) {
		}

		return toReturn;
	}
}
