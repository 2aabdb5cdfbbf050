/*
 * Keeps download records in the download_model table of the database opened through ExDBUtil. Each
 * ExDownModel holds a local path, state and type, and wraps an ExPlayMenu whose program fields
 * fill the remaining columns. addExDownModel and updateDownModel flatten that pair into one row,
 * and cursor2ExDownModel rebuilds it. Rows can be removed or found by _id, by channel and program
 * ids, by download URL or by state, all through parameterized statements. Each method opens its
 * own database handle and closes it before returning, and single-record lookups give the first
 * match or null.
 */
package com.teltezo.gytv.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltezo.gytv.bean.ExDownModel;
import com.teltezo.gytv.bean.ExPlayMenu;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExDownDao {
	/**
	 * Each DAO instance builds its own ExDBUtil, so two instances open separate helpers over the
	 * same file.
	 */
	private ExDBUtil dbopHelper;

	public ExDownDao(Context cxt) {
		this.dbopHelper = new ExDBUtil(cxt);
	}

	/**
	 * _id is left out so SQLite assigns it, and the new key is not written back to exModel. The
	 * wrapped ExPlayMenu and its play date must be non-null; the date's epoch milliseconds are
	 * stored as text, so a date one second past the epoch becomes "1000".
	 */
	public void addExDownModel(ExDownModel exModel) {
		ExPlayMenu e = exModel.getExPlayMenu();
		SQLiteDatabase db = dbopHelper.getWritableDatabase();
		String sql = "insert into download_model(localPath,state,chnid,pgmid,name,date,time,presenters,url,downurl,fileSize,type,playDate) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
		db.execSQL(
				sql,
				new Object[] { exModel.getLocalPath(), exModel.getState(),
						e.getChnid(), e.getPgmid(), e.getName(), e.getDate(),
						e.getTime(), e.getPresenters(), e.getUrl(),
						e.getDownurl(), e.getFileSize(), exModel.getType(),
						String.valueOf(e.getPlayDate().getTime())
					});

		db.close();
	}

	/**
	 * Clears every download row; files at the stored local paths are not touched here.
	 */
	public void deleteExDownModelALL() {
		SQLiteDatabase db = dbopHelper.getWritableDatabase();
		String sql = "delete from download_model  ";
		db.execSQL(sql, new Object[] {});
		db.close();
	}

	/**
	 * The id arrives as text, and SQLite converts it when comparing with the integer key, so "5"
	 * matches the row whose _id is 5.
	 */
	public void deleteExDownModelById(String _id) {
		SQLiteDatabase db = dbopHelper.getWritableDatabase();
		String sql = "delete from download_model where _id=? ";
		db.execSQL(sql, new Object[] { _id });
		db.close();
	}

	/**
	 * Removes every row for that channel and program pair, however many downloads it has.
	 */
	public void deleteExDownModelByPgmidAndChnid(String chnid, String pgmid) {
		SQLiteDatabase db = dbopHelper.getWritableDatabase();
		String sql = "delete from download_model where chnid=? and pgmid=? ";
		db.execSQL(sql, new Object[] { chnid, pgmid });
		db.close();
	}

	/**
	 * Deletes all rows whose downurl equals the argument exactly.
	 */
	public void deleteExDownModelByDownUrl(String downUrl) {
		SQLiteDatabase db = dbopHelper.getWritableDatabase();
		String sql = "delete from download_model where downurl=? ";
		db.execSQL(sql, new Object[] { downUrl });
		db.close();
	}

	/**
	 * Same text-to-integer key comparison as deleteExDownModelById; null comes back when no row
	 * has that key.
	 */
	public ExDownModel getExDownModelById(String id) {
		SQLiteDatabase db = dbopHelper.getReadableDatabase();
		String sql = "select * from download_model where _id=? ";
		Cursor cursor = db.rawQuery(sql, new String[] { id });
		ExDownModel resultExDownModel = null;
		if (cursor.moveToNext()) {
			ExDownModel exDownModel = cursor2ExDownModel(cursor);
			resultExDownModel = exDownModel;
		}
		cursor.close();
		db.close();
		return resultExDownModel;
	}

	/**
	 * The outer query and the subquery both filter by chnid and pgmid, so only that program's
	 * downloads are considered. playDate is text, so max()
	 * compares strings, which orders correctly only while the millisecond values have equal digit
	 * counts.
	 */
	public ExDownModel getExDownModelsByMaxPlayDate(String chnid, String pgmid) {
		SQLiteDatabase db = dbopHelper.getReadableDatabase();
		String sql = "select * from download_model where chnid=? and pgmid=? and playDate=(select max(playDate) from download_model where chnid=? and pgmid=?)";
		Cursor cursor = db.rawQuery(sql, new String[] { chnid,pgmid,chnid,pgmid });
		ExDownModel resultExDownModel = null;
		// If several rows tie on the latest playDate, only the first one SQLite returns is mapped.
		if (cursor.moveToNext()) {			
			ExDownModel exDownModel = cursor2ExDownModel(cursor);	
			resultExDownModel = exDownModel;
		}
		cursor.close();
		db.close();
		return resultExDownModel;
	}
	
	/**
	 * count(*) with no GROUP BY yields exactly one row, so the loop reads once, and that row holds
	 * 0 when nothing matches; the column is looked up by its default name, count(*).
	 */
	public  int getDownPgmidCount(String chnid,String pgmid){
		SQLiteDatabase db = dbopHelper.getReadableDatabase();
		String sql = "select count(*) from download_model where chnid=? and pgmid=?";
		Cursor cursor = db.rawQuery(sql, new String[] { chnid,pgmid });
		int count = 0;
		while (cursor.moveToNext()) {
			  count = cursor.getInt(cursor.getColumnIndex("count(*)"));
		}
		cursor.close();
		db.close();
		return count;
	}
	

	/**
	 * When several rows share the URL, only the first one SQLite returns is mapped.
	 */
	public ExDownModel getExDownModelsByDownUrl(String downUrl) {
		SQLiteDatabase db = dbopHelper.getReadableDatabase();
		String sql = "select * from download_model where downurl=?";
		Cursor cursor = db.rawQuery(sql, new String[] { downUrl });
		ExDownModel resultExDownModel = null;
		if (cursor.moveToNext()) {
			ExDownModel exDownModel = cursor2ExDownModel(cursor);
			resultExDownModel = exDownModel;
		}
		cursor.close();
		db.close();
		return resultExDownModel;
	}

	/**
	 * Overwrites every column of the row whose _id equals exModel.getId(), so the model must come
	 * from a row read back from the table; an id matching no row changes nothing. As in
	 * addExDownModel, the ExPlayMenu and its play date must be non-null.
	 */
	public void updateDownModel(ExDownModel exModel) {
		SQLiteDatabase db = dbopHelper.getWritableDatabase();
		String sql = "update download_model set  localPath=?,state=?,chnid=?,pgmid=?,name=?,date=?,time=?,presenters=?,url=?,downurl=?,fileSize=?,type=?,playDate=? where _id=? ";
		db.execSQL(
				sql,
				new Object[] { exModel.getLocalPath(), exModel.getState(),
						exModel.getExPlayMenu().getChnid(),
						exModel.getExPlayMenu().getPgmid(),
						exModel.getExPlayMenu().getName(),
						exModel.getExPlayMenu().getDate(),
						exModel.getExPlayMenu().getTime(),
						exModel.getExPlayMenu().getPresenters(),
						exModel.getExPlayMenu().getUrl(),
						exModel.getExPlayMenu().getDownurl(),
						exModel.getExPlayMenu().getFileSize(),
						exModel.getType(),
						String.valueOf(exModel.getExPlayMenu().getPlayDate().getTime()),
						exModel.getId()

				});

		db.close();

	}

	/**
	 * Returns every row, or an empty list when the table has none.
	 */
	public List<ExDownModel> getExDownModels() {
		List<ExDownModel> exDownModels = new ArrayList<ExDownModel>();
		SQLiteDatabase db = dbopHelper.getReadableDatabase();
		String sql = "select * from download_model";
		Cursor cursor = db.rawQuery(sql,new String[]{});
		while (cursor.moveToNext()) {
			ExDownModel exDownModel = cursor2ExDownModel(cursor);
			exDownModels.add(exDownModel);
		}
		cursor.close();
		db.close();
		return exDownModels;
	}
	/**
	 * state is compared as text: the column has text affinity, so a state bound as the integer 2
	 * is stored as "2" and the argument must be "2". opgmid fills the pgmid placeholder.
	 */
	public List<ExDownModel> getExDownModelsByPgmidAndState(String chnid,
			String opgmid,String state) {
		List<ExDownModel> exDownModels = new ArrayList<ExDownModel>();
		SQLiteDatabase db = dbopHelper.getReadableDatabase();
		String sql = "select * from download_model where chnid=? and pgmid=? and state=? ";
		Cursor cursor = db.rawQuery(sql, new String[] { chnid, opgmid, state });
		while (cursor.moveToNext()) {
			ExDownModel exDownModel = cursor2ExDownModel(cursor);
			exDownModels.add(exDownModel);
		}
		cursor.close();
		db.close();
		return exDownModels;

	}
	
	/**
	 * Adds an exact match on the date column, which holds the ExPlayMenu date text rather than
	 * playDate; returns the first matching row or null.
	 */
	public ExDownModel getExDownModelsByPgmidAndStateAndDate(String chnid,String pgmid,String state,String date) {
		ExDownModel exDownModel = null;
		SQLiteDatabase db = dbopHelper.getReadableDatabase();
		String sql = "select * from download_model where chnid=? and pgmid=? and state=? and date=? ";
		Cursor cursor = db.rawQuery(sql, new String[] { chnid, pgmid, state,date });
		if (cursor.moveToNext()) {
			exDownModel = cursor2ExDownModel(cursor);		
		}
		cursor.close();
		db.close();
		return exDownModel;
	}
	

	/**
	 * Compares state as text, in the same way as getExDownModelsByPgmidAndState.
	 */
	public List<ExDownModel> getExDownModelsByState(String state) {
		List<ExDownModel> exDownModels = new ArrayList<ExDownModel>();
		SQLiteDatabase db = dbopHelper.getReadableDatabase();
		String sql = "select * from download_model where state=?";
		Cursor cursor = db.rawQuery(sql, new String[] {state});
		while (cursor.moveToNext()) {
			ExDownModel exDownModel = cursor2ExDownModel(cursor);
			exDownModels.add(exDownModel);
		}
		cursor.close();
		db.close();
		return exDownModels;
	}

	/**
	 * Rebuilds the pair written by addExDownModel: _id, localPath, state and type go on the model,
	 * and the program columns go on a new ExPlayMenu. state is stored as text, and getInt turns a
	 * value such as "2" into 2.
	 */
	private ExDownModel cursor2ExDownModel(Cursor cursor) {
		ExDownModel e = new ExDownModel();
		e.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		e.setLocalPath(cursor.getString(cursor.getColumnIndex("localPath")));
		e.setState(cursor.getInt(cursor.getColumnIndex("state")));
		e.setType(cursor.getString(cursor.getColumnIndex("type")));
		ExPlayMenu exPlayMenu = new ExPlayMenu();
		exPlayMenu.setChnid(cursor.getString(cursor.getColumnIndex("chnid")));
		exPlayMenu.setDate(cursor.getString(cursor.getColumnIndex("date")));
		exPlayMenu
				.setDownurl(cursor.getString(cursor.getColumnIndex("downurl")));
		exPlayMenu
				.setFileSize(cursor.getString(cursor.getColumnIndex("fileSize")));
		exPlayMenu.setName(cursor.getString(cursor.getColumnIndex("name")));
		exPlayMenu.setPgmid(cursor.getString(cursor.getColumnIndex("pgmid")));
		exPlayMenu.setPresenters(cursor.getString(cursor
				.getColumnIndex("presenters")));
		exPlayMenu.setTime(cursor.getString(cursor.getColumnIndex("time")));
		exPlayMenu.setUrl(cursor.getString(cursor.getColumnIndex("url")));

		// playDate must be numeric text: "1000" becomes a Date one second after the epoch, while a
		// null or non-numeric value makes Long.valueOf throw NumberFormatException.
		exPlayMenu.setPlayDate(new Date(Long.valueOf(cursor
				.getString(cursor.getColumnIndex("playDate")))));
		e.setExPlayMenu(exPlayMenu);

		return e;

	}

}
