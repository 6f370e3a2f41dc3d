/*
 * Keeps one row per target id in a local SQLite table holding the last status number and last
 * message. One shared helper comes from getHelper. setCurrentStatus looks the id up through
 * getLastStatus and then inserts or updates. updateLastMessages overwrites the message of every
 * row, and clear empties the table. Raising the version drops and recreates the table, so stored
 * rows are lost on upgrade.
 */
package com.fenvolia.common.tasker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TargetsDB extends SQLiteOpenHelper {

private static final String ID = "id";
private static final String LAST_MESSAGE = "lastmessage";
private static final String LAST_STATUS = "laststatus";

public static final String DATABASE_NAME = "targets";

// Database table
private static final String DICTIONARY_TABLE_NAME = "target";
/**
 * Column order here fixes the indexes getLastStatus reads: 0 is id, 1 is laststatus, 2 is
 * lastmessage. The id column has no uniqueness constraint, so keeping one row per id depends on
 * setCurrentStatus checking first.
 */
private static final String DICTIONARY_TABLE_CREATE =
        "CREATE TABLE " + DICTIONARY_TABLE_NAME + " (" +
                ID + " TEXT,  " +
                LAST_STATUS + " INTEGER,  " +
                LAST_MESSAGE + " TEXT);";

private Context context;

private static TargetsDB instance;

/**
 * Builds the instance lazily under the class lock; the Context from the first call is kept and
 * later Contexts are ignored.
 */
public static synchronized TargetsDB getHelper(Context context) {
    if (instance == null)
        instance = new TargetsDB(context);

    return instance;
}
private static final int DATABASE_VERSION = 4;

private TargetsDB(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
    this.context = context;
}

@Override
public void onCreate(SQLiteDatabase db) {
    db.execSQL(DICTIONARY_TABLE_CREATE);

}

@Override
public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    db.execSQL("DROP TABLE " + DICTIONARY_TABLE_NAME);

    onCreate(db);
}

public void clear()
{
    SQLiteDatabase db = this.getWritableDatabase();
    db.delete(DICTIONARY_TABLE_NAME, null, null);
}

public void setCurrentStatus(Target target)
{
    // A null result means no row has this id yet, so the id column is only written on insert.
    Target existingTarget = getLastStatus(target.getId());
    SQLiteDatabase db = this.getWritableDatabase();
    ContentValues cv = new ContentValues();
    cv.put(LAST_STATUS, target.getLastStatus());
    cv.put(LAST_MESSAGE, target.getLastMessage());
    if (existingTarget==null) {
        cv.put(ID, target.getId());
        db.insert(DICTIONARY_TABLE_NAME, null, cv);
    }
    else
        db.update(DICTIONARY_TABLE_NAME, cv, ID + " = ?",
                new String[] { target.getId() });
}

public void updateLastMessages(String message)
{
    SQLiteDatabase db = this.getWritableDatabase();
    ContentValues cv = new ContentValues();
    cv.put(LAST_MESSAGE, message);

    // A null where clause updates every row in the table.
    db.update(DICTIONARY_TABLE_NAME, cv, null, null);
}

public Target getLastStatus(String id)
{
    Cursor cursor = null;
    Target returnValue = null;

    try {
        SQLiteDatabase db = this.getReadableDatabase();
        // Limit "1" returns at most one row, so the loop keeps that single match or leaves null
        // when the id is absent.
        cursor = db.query(DICTIONARY_TABLE_NAME, null,
                ID + " = ?", new String[] { id }, null, null, null, "1");

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Target target = new Target();
            target.setId(cursor.getString(0));
            target.setLastStatus(cursor.getInt(1));
            target.setLastMessage(cursor.getString(2));
            returnValue = target;
            cursor.moveToNext();
        }
    } finally {
        if (cursor != null)
            cursor.close();
    }
    return returnValue;
}
}
