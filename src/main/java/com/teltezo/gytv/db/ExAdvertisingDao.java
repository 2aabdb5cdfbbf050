/*
 * Stores advertisement records in the advertising table through ExDBUtil. Each method opens a
 * database and closes it before returning. The insert and cursor2ExAdvertising use the same
 * mapping: the object's content goes to coverUrl, the id to advertising_id and ad_url to ad_url,
 * so reads return what was written. The id lookup returns the first matching row or null. The list
 * query returns every row, or an empty list when there are none.
 */
package com.teltezo.gytv.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltezo.gytv.bean.ExAdvertising;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告数据管理
 *
 */
public class ExAdvertisingDao {


	/**
	 * Each DAO instance creates and owns its own helper.
	 */
	private ExDBUtil dbopHelper;

	public ExAdvertisingDao(Context context) {
		this.dbopHelper = new ExDBUtil(context);
	}

	/**
	 * 添加广告信息
	 * 
	 * @param exAdvertising
	 */
	public void addExAdvertising(ExAdvertising exAdvertising) {
		SQLiteDatabase db = dbopHelper.getWritableDatabase();
		String sql = "insert into advertising(advertising_id,coverUrl,ad_url) values(?,?,?)";
		db.execSQL(sql, new Object[] { exAdvertising.getAdvertising_id(),
				exAdvertising.getContent(), exAdvertising.getAd_url() });
		db.close();
	}

	/**
	 * 删除所有广告信息
	 */
	public void deleteExAdvertisingALL() {
		SQLiteDatabase db = dbopHelper.getWritableDatabase();
		// Removes every row but keeps the table.
		String sql = "delete from advertising  ";
		db.execSQL(sql, new Object[] {});
		db.close();
	}
	/**
	 * 根据Id删除广告信息
	 * 
	 * @param advertising_id
	 */
	public void deleteExAdvertisingById(String advertising_id) {
		SQLiteDatabase db = dbopHelper.getWritableDatabase();
		String sql = "delete from advertising where advertising_id=? ";
		db.execSQL(sql, new Object[] { advertising_id });
		db.close();
	}

	/**
	 * 根据Id获得广告信息
	 * 
	 * @param advertising_id
	 */
	public ExAdvertising getExAdvertisingById(String advertising_id) {
		SQLiteDatabase db = dbopHelper.getReadableDatabase();
		String sql = "select * from advertising where advertising_id=? ";
		Cursor cursor = db.rawQuery(sql, new String[] { advertising_id });
		ExAdvertising exAdvertising = null;
		// Only the first matching row is read; any further matches are ignored.
		if (cursor.moveToNext()) {
			exAdvertising = cursor2ExAdvertising(cursor);
		}
		cursor.close();
		db.close();
		return exAdvertising;
	}

	/**
	 * 得到所有广告信息列表
	 */
	public List<ExAdvertising> getExAdvertisings() {
		List<ExAdvertising> exAdvertisings = new ArrayList<ExAdvertising>();
		SQLiteDatabase db = dbopHelper.getReadableDatabase();
		String sql = "select * from advertising";
		Cursor cursor = db.rawQuery(sql, new String[] {});
		// Each row becomes one object in cursor order; no rows gives an empty list, never null.
		while (cursor.moveToNext()) {
			ExAdvertising exAdvertising = cursor2ExAdvertising(cursor);
			exAdvertisings.add(exAdvertising);
		}
		cursor.close();
		db.close();
		return exAdvertisings;
	}

	/**
	 * ad_url is written on insert and read back here along with the other columns.
	 */
	private ExAdvertising cursor2ExAdvertising(Cursor cursor) {
		// Columns are found by name, so the mapping does not depend on the column order that
		// select * returns.
		ExAdvertising exAdvertising = new ExAdvertising();
		exAdvertising.setAdvertising_id(cursor.getString(cursor.getColumnIndex("advertising_id")));
		exAdvertising.setContent(cursor.getString(cursor.getColumnIndex("coverUrl")));
		exAdvertising.setAd_url(cursor.getString(cursor.getColumnIndex("ad_url")));
		return exAdvertising;
	}

}
