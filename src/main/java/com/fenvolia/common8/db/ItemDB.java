/*
 * Stores items of a generic list type in one SQLite table keyed by a text id column, with an
 * optional name column, as an Android SQLiteOpenHelper base class. Subclasses supply the table
 * name, their extra columns, and the mapping of an item to ContentValues and from a Cursor row.
 * This class builds the CREATE TABLE text, the insert, update and delete calls, and the reads
 * filtered by column/value pairs with equality or LIKE. Every item read goes through
 * selectFromCursor, which also moves the cursor to the next row. Static upgrade helpers alter the
 * schema only when the stored version is below a target, and backup/restore close the helper
 * before copying the database file to or from external storage.
 */
package com.fenvolia.common8.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Pair;

import com.fenvolia.common.R;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.control.ArrayListAdapterControl;
import com.fenvolia.common.entities.ArrayListAdapterItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Read errors in selectWithFilter, selectAll, selectDistinct, selectAllWithOrder and count go to
 * notifyException, and those methods then return what they have. select is the one read that
 * rethrows instead.
 */
public abstract class ItemDB<TArrayList extends ArrayList<TItem>, TItem extends ArrayListAdapterItem<TArrayList,TItem, TControl>, TControl extends ArrayListAdapterControl<TItem, TArrayList, TControl>> extends SQLiteOpenHelper
{
	protected static final String COLUMN_ID = "id";
	protected static final String COLUMN_NAME = "name";

	/**
	 * Used for the database path, the backup folder name and notifyException calls.
	 */
	protected Context context;
	/**
	 * Lock taken only by select; the other reads and all writes run without it.
	 */
	private Object sync = new Object();
	protected abstract TArrayList getEmptyItems();
	protected abstract String getTableName(); 
	protected abstract void addSpecificColumns(StringBuilder sb);
	protected abstract void fillContentValues(ContentValues cv,TItem item);
	protected abstract void fillItem(TItem item,  Cursor cursor);
	protected abstract TItem getEmptyItem();
	protected abstract void notifyException(Context c,Throwable ex);

	protected ItemDB(Context context,String databaseName,int version)
	{
		super(context,databaseName,null,version);
		this.context=context;
		this.databaseName = databaseName;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		ArrayList<String> tableCreateStrings = getCreateTableStrings();
		for (String tableCreateString : tableCreateStrings) {
			// Each string is run as its own statement, because execSQL takes a single statement.
			db.execSQL(tableCreateString);
		}
	}

	protected ArrayList<String> getCreateTableStrings() {
		ArrayList<String> result = new ArrayList<String>();
		result.add(getCreateTableString());
		return result;
	}
	
	public int clear()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		return db.delete(getTableName(), null, null);
	}
	
	public void delete(TItem key)
	{
		// The item's adapter id, turned into text, is matched against the id column.
		delete(key.getAdapterItemId().toString());
	}
	
	public void delete(String id)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(getTableName(),COLUMN_ID + " = ?",new String[] { id });
	}
	
	public int deleteWithFilter(Pair<String, String>... columnsAndValues)
	{
		// The where string and args come from the same pairs and skip the same null values, so
		// each "?" lines up with its argument. If every value is null, the where string is empty
		// and the delete is not narrowed by any column.
		String whereString = getWhereString(columnsAndValues);
		String[] whereArgs = getWhereArgs(columnsAndValues);
		
		SQLiteDatabase db = this.getWritableDatabase();
		return db.delete(getTableName(),whereString ,whereArgs);
	}
	
	public void update(TItem key)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		// The name column exists only when includeNameColumn is true, so it has to be checked in
		// the same way on insert, update and read.
		if (includeNameColumn()) {
			cv.put(COLUMN_NAME, key.getName());
		}
		fillContentValues(cv, key);
		// The id is not put into the values; it only picks the row to change.
		db.update(getTableName(), cv, COLUMN_ID + " = ?", new String[] { key.getAdapterItemId().toString() });
	}
	
	public void insertOrUpdate(TItem key)
	{
		// A lookup followed by a separate insert or update. The two steps do not run as one
		// transaction.
		TItem selected = select(key.getAdapterItemId().toString());
		
		if (selected==null)
		{
			this.insert(key);
		} else
		{
			this.update(key);
		}
	}	
	
	public void insert(TItem key)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_ID, key.getAdapterItemId().toString());
		if (includeNameColumn()) {
			cv.put(COLUMN_NAME, key.getName());
		}
		fillContentValues(cv, key);
		db.insert(getTableName(), null, cv);
	}
	
	public void insertAll(TArrayList details)
	{
		for (TItem key : details) {
			insert(key);
		}
	}
	
	public TItem select(String id)
	{
		Cursor cursor = null;
		synchronized (sync)
		{
			try
			{
				SQLiteDatabase db = getReadableDatabase();
				cursor = db.query(getTableName(), null, COLUMN_ID + "=?", new String[] { id }, null, null, null,null);
				cursor.moveToFirst();
				TItem item = null;
				// No moveToNext here, because selectFromCursor advances the cursor. If several
				// rows share the id, the last one read is returned. With no match the loop never
				// runs and null is returned.
				while (!cursor.isAfterLast()) {
					item = selectFromCursor(cursor);
				}
				return item;
			} catch (SQLiteException ex)
			{
				// Rethrown, so unlike the other reads a failed single lookup reaches the caller.
				// The cursor is still closed in finally.
				throw ex;
			} finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
		}
	}

	/**
	 * Returns null when nothing matches.
	 */
	protected TItem selectFirstWithFilter(Pair<String, String>... columnsAndValues) {
		TArrayList resultAll = selectWithFilter(columnsAndValues);
		if (resultAll.size() > 0)
		{
			return resultAll.get(0);
		}
		return null;
	}
	protected TArrayList selectWithFilter(Pair<String, String>... columnsAndValues) {
		return selectWithFilter(false,false,columnsAndValues);
	}
	protected TArrayList selectWithFilter(boolean isLike,boolean ignoreCase, Pair<String, String>... columnsAndValues) {
		TArrayList details = getEmptyItems();
		Cursor cursor = null;
		String whereString = getWhereString(isLike,ignoreCase,columnsAndValues);
		String[] whereArgs = getWhereArgs(isLike,columnsAndValues);
		try
		{
			SQLiteDatabase db = getReadableDatabase();
			// The first argument asks for DISTINCT rows, so exact duplicate rows come back once.
			cursor = db.query(true, getTableName(), null, whereString, whereArgs, null, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// selectFromCursor moves the cursor on; the loop would never end without it.
				details.add(selectFromCursor(cursor));
			}
			return details;
		} catch (SQLiteException ex)
		{
			notifyException(context, ex);
		} finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return details;
	}

	private String[] getWhereArgs(Pair<String, String>... columnsAndValues) {
		return getWhereArgs(false, columnsAndValues);
	}

	private String[] getWhereArgs(boolean like, Pair<String, String>... columnsAndValues) {
		ArrayList<String> whereArgsList = new ArrayList<String>();
		for (Pair<String, String> columnAndValue : columnsAndValues) {
			String value = columnAndValue.second;
			// Null values are dropped here and in getWhereString alike. For example
			// (a,"x"),(b,null),(c,"y") gives the args ["x","y"] for the where string "a = ? AND c
			// = ?".
			if (value==null)continue;
			if (like)
			{
				// With LIKE the value is wrapped so it matches anywhere in the column: "x" becomes
				// "%x%".
				whereArgsList.add("%"+value+"%");
			} else
			{
				whereArgsList.add(value);
			}
			
		}

		String[] result = whereArgsList.toArray(new String[whereArgsList.size()]);
		return result;
	}

	private String getWhereString(Pair<String, String>... columnsAndValues) {
		return getWhereString(false, false, columnsAndValues);
	}

	private String getWhereString(boolean like,boolean isCaseInsensitive, Pair<String, String>... columnsAndValues) {
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (Pair<String, String> columnAndValue : columnsAndValues) {
			// Skipped without raising count, so " AND " only goes between conditions that were
			// really written.
			if (columnAndValue.second==null)continue;
			if (count>0)
			{
				sb.append(" AND ");
			}
			sb.append(columnAndValue.first);
			if (!like)
			{
				sb.append(" = ?");
			} else
			{
				sb.append(" LIKE ?");				
			}
			// Each comparison carries its own collation, e.g. "a = ? COLLATE NOCASE AND b = ? ...".
			if (isCaseInsensitive)
			{
				sb.append(" COLLATE NOCASE");
			}
			count++;
		}
		String whereString = sb.toString();
		return whereString;
	}
	
	public TArrayList selectAll()
	{
		TArrayList details = getEmptyItems();
		Cursor cursor = null;
		try
		{
			SQLiteDatabase db = getReadableDatabase();
			cursor = db.query(true, getTableName(), null, null, null, null, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// The loop ends because selectFromCursor moves to the next row after each item.
				details.add(selectFromCursor(cursor));
			}
			return details;
		} catch (SQLiteException ex)
		{
			notifyException(context, ex);
		} finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return details;
	}
	
	public ArrayList<String> selectDistinct(String columnName)
	{
		ArrayList<String> details = new ArrayList<String>();
		Cursor cursor = null;
		try
		{
			SQLiteDatabase db = getReadableDatabase();
			cursor = db.query(true, getTableName(), new String[]{columnName}, null, null, null, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// The column index is looked up by name, because the projection holds only this
				// one column.
				details.add(cursor.getString(cursor.getColumnIndex(columnName)));
				cursor.moveToNext();
			}
			return details;
		} catch (SQLiteException ex)
		{
			notifyException(context, ex);
		} finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return details;
	}

	public TArrayList selectAllWithOrder(HashMap<String, String> columnAndDirection)
	{
		StringBuilder sbStringOrder = new StringBuilder();
		int countColumns = 0;
		// HashMap order is not the caller's insertion order, so the sort priority of several
		// columns is not fixed. {"name":"ASC"} gives "name ASC". An empty map gives an empty order
		// string.
		for (Iterator<String> iterator = columnAndDirection.keySet().iterator(); iterator.hasNext(); ) {
			String columnName = iterator.next();
			if (countColumns>0)
			{
				sbStringOrder.append(",");
			}
			sbStringOrder.append(columnName);
			sbStringOrder.append(" ");
			sbStringOrder.append(columnAndDirection.get(columnName));
			countColumns++;
		}
		TArrayList details = getEmptyItems();
		Cursor cursor = null;
		try
		{
			SQLiteDatabase db = getReadableDatabase();
			cursor = db.query(true, getTableName(), null, null, null, null, null, sbStringOrder.toString(), null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// The loop ends because selectFromCursor moves the cursor on.
				details.add(selectFromCursor(cursor));
			}
			return details;
		} catch (SQLiteException ex)
		{
			notifyException(context, ex);
		} finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return details;
	}
	
	public int count()
	{
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			cursor = db.rawQuery(String.format("SELECT count(*) from " + getTableName()), null);
			cursor.moveToFirst();
			// count(*) always yields exactly one row, so column 0 of the first row is the count. 0
			// is returned only after an error.
			return cursor.getInt(0);

		} catch (SQLiteException sqlException) {
			notifyException(context, sqlException);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return 0;
	}

	/**
	 * Leaves the cursor on the next row, which the read loops in this class rely on to stop. A
	 * caller that steps the cursor as well would skip rows.
	 */
	public TItem selectFromCursor(Cursor cursor)
	{
		TItem item = getEmptyItem();
		// The id column is always read. The name column is read only when includeNameColumn says
		// it was created.
		item.setId(cursor.getString(cursor.getColumnIndex(COLUMN_ID)));
		if (includeNameColumn()) {
			item.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
		}
		this.fillItem(item, cursor);
		cursor.moveToNext();
		return item;
	}
		
	protected String getCreateTableString() {
		// Passes the subclass's column and foreign-key hooks, and its choice about the name
		// column, to the static builder.
		return getCreateTableString(getTableName(),new Action<StringBuilder>() {
			@Override
			public void run(StringBuilder sb) {
				addSpecificColumns(sb);
			}
		},new Action<StringBuilder>() {
			@Override
			public void run(StringBuilder sb) {
				addForeignKeys(sb);
			}
		},includeNameColumn());
	}
	
	/**
	 * Defaults to no name column. A subclass that overrides this changes the create string,
	 * insert, update and read together.
	 */
	protected boolean includeNameColumn() {
		return false;
	}

	protected static String getCreateTableString(String tableName, Action<StringBuilder> addSpecificColumns) {
		return getCreateTableString(tableName,addSpecificColumns,false);
	}	
	protected static String getCreateTableString(String tableName, Action<StringBuilder> addSpecificColumns,boolean includeName) {
		return getCreateTableString(tableName,addSpecificColumns,null,includeName);
	}
	protected static String getCreateTableString(String tableName, Action<StringBuilder> addSpecificColumns, Action<StringBuilder> addForeignKeys) {
		return getCreateTableString(tableName,addSpecificColumns,addForeignKeys,false);
	}
	/**
	 * For example, table "t" with the name column and a specific column "price" added through
	 * addNumberColumn gives "CREATE TABLE t (id TEXT,name TEXT,price NUMBER);". Column helpers
	 * must start with a comma, because id is written without one.
	 */
	protected static String getCreateTableString(String tableName, Action<StringBuilder> addSpecificColumns, Action<StringBuilder> addForeignKeys, boolean includeName) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ");
		sb.append(tableName);
		sb.append(" (");
		sb.append(COLUMN_ID);
		sb.append(" TEXT");
		if (includeName) {
			addTextColumn(sb, COLUMN_NAME);
		}
		addSpecificColumns.run(sb);
		// A null foreign-key action is allowed and simply adds nothing.
		if (addForeignKeys!=null) {
			addForeignKeys.run(sb);
		}
		sb.append(");");

		String result = sb.toString();
		return result;
	}

	/**
	 * No foreign keys by default. Overrides should add them with addForeignKey, after the columns.
	 */
	protected void addForeignKeys(StringBuilder sb) {
		
	}

	protected void onUpgradeNewTextColumn(SQLiteDatabase db,String column,int upgradeVersion,int currentVersion)
	{
		onUpgradeNewColumn(db, column, upgradeVersion, currentVersion, "TEXT");
	}
	public static void onUpgradeNewTextColumn(SQLiteDatabase db,String column,String tableName,int upgradeVersion,int currentVersion)
	{
		onUpgradeNewColumn(db, column,tableName, upgradeVersion, currentVersion, "TEXT");
	}	
	protected void onUpgradeNewIntColumn(SQLiteDatabase db,String column,int upgradeVersion,int currentVersion)
	{
		onUpgradeNewColumn(db, column, upgradeVersion, currentVersion, "INTEGER");
	}	
	public static void onUpgradeNewIntColumn(SQLiteDatabase db,String column,String tableName,int upgradeVersion,int currentVersion)
	{
		onUpgradeNewColumn(db, column,tableName, upgradeVersion, currentVersion, "INTEGER");
	}			
	protected void onUpgradeNewNumberColumn(SQLiteDatabase db,String column,int upgradeVersion,int currentVersion)
	{
		onUpgradeNewColumn(db, column, upgradeVersion, currentVersion, "NUMBER");
	}	
	public static void onUpgradeNewNumberColumn(SQLiteDatabase db,String column,String tableName,int upgradeVersion,int currentVersion)
	{
		onUpgradeNewColumn(db, column,tableName, upgradeVersion, currentVersion, "NUMBER");
	}		
	protected void onUpgradeNewColumn(SQLiteDatabase db,String column,int upgradeVersion,int currentVersion,String type)
	{
		onUpgradeNewColumn(db, column, getTableName(), upgradeVersion, currentVersion, type);
	}
	public static void onUpgradeNewColumn(SQLiteDatabase db,String column,String tableName,int upgradeVersion,int currentVersion,String type)
	{
		// Runs only for databases older than the version that brought the column. With
		// upgradeVersion 3, the column is added when upgrading from 2 but not from 3. That keeps a
		// repeated ADD COLUMN from failing on databases that already have it.
		if (currentVersion < upgradeVersion) {
			db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + column + " "+type+";");
		}
	}
	public static void onUpgradeNewTable(SQLiteDatabase db, String table,int upgradeVersion,int currentVersion)
	{
		if (currentVersion < upgradeVersion) {
			// table is a whole SQL statement, such as one from getCreateTableString, not a table
			// name.
			db.execSQL(table);
		}
	}	
	protected static void addTextColumn(StringBuilder sb, String name) {
		// The leading comma lets these helpers be chained after the id column in the create
		// string.
		sb.append("," + name + " TEXT");
	}

	protected static void addIntColumn(StringBuilder sb, String name) {
		sb.append("," + name + " INTEGER");
	}
	
	protected static void addNumberColumn(StringBuilder sb, String name) {
		sb.append("," + name + " NUMBER");
	}
	
	protected static void addForeignKey(StringBuilder sb, String column, String foreignTable, String foreignColumn) {
		// Written as a table constraint, so it has to come after all column definitions.
		sb.append(", FOREIGN KEY(" + column + ") REFERENCES " + foreignTable + "(" + foreignColumn + ")");
	}
	
    private void copyDb(File from, File to) throws IOException {
    	FileChannel src=null;
    	FileChannel dst=null;
        try {
            src = new FileInputStream(from).getChannel();
            dst = new FileOutputStream(to).getChannel();
            // Copies the whole source file from position 0. The channels are closed in finally
            // even when the copy throws.
            dst.transferFrom(src, 0, src.size());
            src.close();
            dst.close();
        }
        finally{
            if (src != null) {
                src.close();
            }
            if (dst != null) {
                dst.close();
            }
        }
    }	

    /**
     * Kept from the constructor because both the app-side file and the default backup file name
     * are found by it.
     */
    private String databaseName;
    public boolean canRestore()
    {
    	return canRestore(null);
    }
    public boolean canRestore(String fileName)
    {
    	// Only checks that the backup file exists, not that it holds a usable database.
    	return getBackupLocation(fileName).exists();
    }
    public String backup() throws IOException
    {
    	return backup(null);
    }     
    public void restore() throws IOException
    {
    	restore(null);
    }
     /**
      * Creates the backup folder if needed and returns the absolute path of the written copy. The
      * open connection is closed first, so the file holds every write.
      */
     public String backup(String fileName) throws IOException
    {
    	File backupLocation = getBackupLocation(fileName);
    	// mkdirs's result is not checked; a folder that cannot be made shows up later as an
    	// IOException from the copy.
    	File dbBackupFolder = new File(backupLocation.getParent());
    	if (!dbBackupFolder.exists()) {
			dbBackupFolder.mkdirs();
		}
    	close();
    	copyDb(getAppLocation(), backupLocation);
    	return backupLocation.getAbsolutePath();
    } 
    public void restore(String fileName) throws IOException
    {
    	// Closes the open connection first, then overwrites the database file with the backup.
    	close();
    	// The helper is not reopened here, so the next getReadableDatabase or getWritableDatabase
    	// call opens the restored file.
    	copyDb(getBackupLocation(fileName),getAppLocation());
    }	
	private File getAppLocation() {
		return context.getDatabasePath(databaseName);
	}
	private File getBackupLocation(String fileName) {
		// The backup goes to <external storage>/<app_name string>/<fileName>, and the database
		// name is used when fileName is null. Backup and restore therefore find the same file for
		// the same argument.
		File folderPublic = Environment.getExternalStorageDirectory();
		String fileNameNoDuplicate = fileName==null?databaseName:fileName;
		return new File(new File(folderPublic.getAbsoluteFile()+"/"+context.getString(R.string.app_name)),fileNameNoDuplicate);
	}
	protected boolean getBooleanFromString(String stringValue) {
		// null and "0" read as false and any other text as true, so getStringFromBoolean's "1" and
		// "0" round-trip.
		return stringValue!=null&&!"0".equals(stringValue);
	}
	protected String getStringFromBoolean(boolean booleanValue) {
		return booleanValue?"1":"0";
	}
}
