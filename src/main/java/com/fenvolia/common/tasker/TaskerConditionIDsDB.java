/*
 * Stores a last message per pair of id and config activity class name in a local SQLite table.
 * getHelper hands out one shared helper. setLastMessage reads the pair through getLastMessage and
 * inserts a row when it is absent or updates it otherwise. setLastMessagesForAll rewrites the
 * message of every row for one config activity. The Class overloads pass Class.getName(), so rows
 * written with a Class match reads by its name string, and a version change drops and recreates
 * the table.
 */
package com.fenvolia.common.tasker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class TaskerConditionIDsDB extends SQLiteOpenHelper {

private static final String ID = "id";
private static final String LAST_MESSAGE = "lastmessage";
private static final String CONFIG_ACTIVITY = "configactivity";

public static final String DATABASE_NAME = "targetsTasker";

// Database table
private static final String DICTIONARY_TABLE_NAME = "targetsTasker";
/**
 * Column order sets the cursor indexes that getLastMessage passes to the TaskerConditionID
 * constructor: id, lastmessage, configactivity.
 */
private static final String DICTIONARY_TABLE_CREATE =
        "CREATE TABLE " + DICTIONARY_TABLE_NAME + " (" +
                ID + " TEXT,  " +
                LAST_MESSAGE + " TEXT,  " +
                CONFIG_ACTIVITY + " TEXT);";

private Context context;

private static TaskerConditionIDsDB instance;

/**
 * The first caller's Context builds the one instance; later calls return it unchanged.
 */
public static synchronized TaskerConditionIDsDB getHelper(Context context) {
    if (instance == null)
        instance = new TaskerConditionIDsDB(context);

    return instance;
}
private static final int DATABASE_VERSION = 5;

private TaskerConditionIDsDB(Context context) {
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

public void setLastMessagesForAll(String message, Class<?> configActivity)
{
    setLastMessagesForAll(message,configActivity.getName());
}

public void setLastMessagesForAll(String message,String configActivityName)
{
    try
    {
    SQLiteDatabase db = this.getWritableDatabase();
    ContentValues cv = new ContentValues();
    cv.put(LAST_MESSAGE, message);
    // Matches on configactivity only, so every id under that activity gets the message; any
    // exception, including a missing table, is swallowed and nothing changes.
    db.update(DICTIONARY_TABLE_NAME, cv, CONFIG_ACTIVITY + " = ?",
            new String[] { configActivityName });
    } catch (Exception e)
    {
        // failures are ignored
    }
}

public void setLastMessage(TaskerConditionID target)
{
    // Looks up by both id and config activity, so the same id under two activities is two separate
    // rows.
    TaskerConditionID existingTarget = getLastMessage(target.getId(), target.getConfigActivity());
    SQLiteDatabase db = this.getWritableDatabase();
    ContentValues cv = new ContentValues();
    cv.put(LAST_MESSAGE, target.getLastMessage());
    cv.put(CONFIG_ACTIVITY, target.getConfigActivity());
    // The id goes in only on insert; on update the where clause already pins it.
    if (existingTarget==null) {
        cv.put(ID, target.getId());
        db.insert(DICTIONARY_TABLE_NAME, null, cv);
    }
    else
        db.update(DICTIONARY_TABLE_NAME, cv, ID + " = ? AND " + CONFIG_ACTIVITY + " = ?",
                new String[] { target.getId(), target.getConfigActivity() });
}

public TaskerConditionID getLastMessage(String id,Class<?> configActivity)
{
    return getLastMessage(id, configActivity.getName());
}

public TaskerConditionID getLastMessage(String id,String configActivityName)
{
    Cursor cursor = null;
    TaskerConditionID returnValue = null;

    try {
        SQLiteDatabase db = this.getReadableDatabase();
        // Limit "1" yields at most one row; if the query or a read throws SQLiteException, the
        // method returns null or the row already built.
        cursor = db.query(DICTIONARY_TABLE_NAME, null,
                ID + " = ? AND " + CONFIG_ACTIVITY + " = ?", new String[] { id, configActivityName }, null, null, null, "1");

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            returnValue = new TaskerConditionID(cursor.getString(0),cursor.getString(1),cursor.getString(2));
            cursor.moveToNext();
        }
    } catch (SQLiteException e )
    {
        // return whatever was read so far
    } finally {
        if (cursor != null)
            cursor.close();
    }

    return returnValue;
}
}
