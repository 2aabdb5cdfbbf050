package com.teltezo.gytv.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared helper over cateing.db (the tables of ExDBUtil) for the singleton DAOs. Its own methods
 * leave the database open, so the DAOs that share it keep one connection.
 */
public class ExBaseHelper extends ExDBUtil {

	/**
	 * Maps the cursor's current row to an object.
	 */
	public interface RowMapper<T> {
		T mapRow(Cursor cursor, int rowNum);
	}

	/**
	 * Built from the application context, so the shared helper never keeps an Activity alive.
	 */
	private static ExBaseHelper helper;

	private ExBaseHelper(Context context) {
		super(context);
	}

	/**
	 * Synchronized so two threads asking at the same moment cannot build two helpers with two
	 * connections.
	 */
	public static synchronized ExBaseHelper getInstance(Context context) {
		if (helper == null) {
			helper = new ExBaseHelper(context.getApplicationContext());
		}
		return helper;
	}

	/**
	 * Same arguments as SQLiteDatabase.query; each row goes through rowMapper and null results
	 * are left out.
	 */
	public <T> List<T> queryForList(RowMapper<T> rowMapper, String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		List<T> list = new ArrayList<T>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having,
				orderBy, limit);
		// Counts every row read, including rows the mapper turns into null, so rowNum follows the
		// cursor position.
		int rowNum = 0;
		while (cursor.moveToNext()) {
			T obj = rowMapper.mapRow(cursor, rowNum++);
			if (obj != null) {
				list.add(obj);
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * Inserts a row and returns its _id, or -1 when the insert fails.
	 */
	public int addAndGetId(ContentValues values, String table) {
		SQLiteDatabase db = getWritableDatabase();
		// insert gives a long row id; -1 on failure stays -1 after the cast to int.
		return (int) db.insert(table, null, values);
	}

	/**
	 * Returns the number of rows updated.
	 */
	public int updateById(String table, String id, ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		return db.update(table, values, "_id=?", new String[] { id });
	}

	/**
	 * Returns the number of rows deleted.
	 */
	public int deleteById(String table, String id) {
		return deleteByField(table, "_id", id);
	}

	/**
	 * Deletes the rows whose column field equals value; returns the number deleted.
	 */
	public int deleteByField(String table, String field, String value) {
		SQLiteDatabase db = getWritableDatabase();
		// field is joined into the SQL text, so it must be a column name; only value goes through
		// the ? binding.
		return db.delete(table, field + "=?", new String[] { value });
	}
}
