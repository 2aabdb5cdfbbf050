/*
 * Reads and writes alarm records in ex_db_alarm_table through a shared ExBaseHelper. getInstance
 * creates the single DAO and the helper on the first call only; later calls return the same object
 * and ignore their Context. mRowMapper converts rows for the helper's queryForList in the filtered
 * and id lookups. cursor2ExAlarm serves the unfiltered getList, which walks a raw cursor itself.
 * Inserts and updates build their values with toContentValues, which leaves _id out; update
 * supplies the id separately.
 */
package com.teltezo.gytv.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltezo.gytv.ExAPPlication;
import com.teltezo.gytv.bean.ExAlarm;

import java.util.ArrayList;
import java.util.List;

public class ExAlarmDao {

	/**
	 * Single shared instance, set by the first getInstance call.
	 */
	private static ExAlarmDao dao;
	private static String TABLE = "ex_db_alarm_table";
	/**
	 * Assigned only inside getInstance, so every instance method relies on getInstance having been
	 * called first.
	 */
	static ExBaseHelper baseHelper;

	public static ExAlarmDao getInstance(Context context) {
		if (dao == null) {
			dao = new ExAlarmDao();
			baseHelper = ExBaseHelper.getInstance(context);
		}
		return dao;
	}
	
	private static final ExBaseHelper.RowMapper<ExAlarm> mRowMapper = new ExBaseHelper.RowMapper<ExAlarm>() {
		// Returns null for a null or empty cursor instead of reading columns; otherwise reads the
		// current row by column name.
		public ExAlarm mapRow(Cursor cursor, int rowNum) {
			ExAlarm f = null;
			if (cursor == null || cursor.getCount() == 0)
				return f;
			f = new ExAlarm();
			f.set_id(cursor.getLong(cursor.getColumnIndex("_id")));
			f.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
			// The playUrl column carries the value exposed through setLive_hls/getLive_hls.
			f.setLive_hls(cursor.getString(cursor.getColumnIndex("playUrl")));
			f.setAlarmType(cursor.getInt(cursor.getColumnIndex("alarmType")));
			f.setSound(cursor.getString(cursor.getColumnIndex("sound")));
			f.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			f.setShowName(cursor.getString(cursor.getColumnIndex("showName")));
			f.setCoverUrl(cursor.getString(cursor.getColumnIndex("coverUrl")));
			f.setAlarmTime(cursor.getString(cursor.getColumnIndex("alarmTime")));
			f.setCircle(cursor.getString(cursor.getColumnIndex("circle")));
			f.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			f.setSoundName(cursor.getString(cursor.getColumnIndex("soundName")));
			return f;
		}
	};
	
	public List<ExAlarm> getList(int alarmType){
		// Filters to the current user's id from ExAPPlication and the given alarm type, ordered by
		// ascending _id.
		List<ExAlarm> list =  baseHelper.queryForList(mRowMapper, TABLE,
				null,
				"userId=? and alarmType=?", new String[] {
						ExAPPlication.getApplication().getUser_2().getUser_id(),String.valueOf(alarmType)},
				null, null, "_id asc", null);
		return list;
	}
	
	/**
	 * Returns alarms of every user and type, unlike getList(int), which filters both.
	 */
	public List<ExAlarm> getList() {
		List<ExAlarm> downModels = new ArrayList<ExAlarm>();
		SQLiteDatabase db = baseHelper.getReadableDatabase();
		String sql = "select * from ex_db_alarm_table";
		Cursor cursor = db.rawQuery(sql, new String[] {});
		while (cursor.moveToNext()) {
			ExAlarm downModel = cursor2ExAlarm(cursor);
			downModels.add(downModel);
		}
		cursor.close();
		db.close();
		return downModels;
	}

	/**
	 * 根据Id获得闹钟信息
	 * 
	 * @param _id
	 */
	public ExAlarm getById(int _id) {
		List<ExAlarm> list = baseHelper.queryForList(mRowMapper, TABLE,
				null,
				"_id=?", new String[] { String.valueOf(_id)},
				null, null, null, null);
		 return list.get(0);
	}

	public int delete(String _id) {
		return baseHelper.deleteById(TABLE, _id);
	}

	/**
	 * Synchronized on the single instance so concurrent adds through it run one at a time; the
	 * returned id comes from the helper.
	 */
	public synchronized int addAndGetId(ExAlarm obj) {
		return baseHelper.addAndGetId(toContentValues(obj), TABLE);
	}

	public int update(ExAlarm obj) {
		// The row is chosen by the object's _id as a string; every other column is overwritten
		// with the object's values.
		return baseHelper.updateById(TABLE, String.valueOf(obj.get_id()),
				toContentValues(obj));
	}

	/**
	 * Same column mapping as mRowMapper but without the empty-cursor check, so the cursor must
	 * already sit on a row.
	 */
	private ExAlarm cursor2ExAlarm(Cursor cursor) {
		ExAlarm obj = new ExAlarm();
		obj.set_id(cursor.getLong(cursor.getColumnIndex("_id")));
		obj.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
		obj.setLive_hls(cursor.getString(cursor.getColumnIndex("playUrl")));
		obj.setAlarmType(cursor.getInt(cursor.getColumnIndex("alarmType")));
		obj.setSound(cursor.getString(cursor.getColumnIndex("sound")));
		obj.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		obj.setShowName(cursor.getString(cursor.getColumnIndex("showName")));
		obj.setCoverUrl(cursor.getString(cursor.getColumnIndex("coverUrl")));
		obj.setAlarmTime(cursor.getString(cursor.getColumnIndex("alarmTime")));
		obj.setCircle(cursor.getString(cursor.getColumnIndex("circle")));
		obj.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		obj.setSoundName(cursor.getString(cursor.getColumnIndex("soundName")));
		return obj;
	}

	/**
	 * _id is left out, so inserts and updates never write that column from the object.
	 */
	private static ContentValues toContentValues(ExAlarm obj) {
		ContentValues v = new ContentValues();
		v.put("userId", obj.getUserId());
		v.put("playUrl", obj.getLive_hls());
		v.put("alarmType", obj.getAlarmType());
		v.put("sound", obj.getSound());
		v.put("title", obj.getTitle());
		v.put("showName", obj.getShowName());
		v.put("coverUrl", obj.getCoverUrl());
		v.put("alarmTime", obj.getAlarmTime());
		v.put("circle", obj.getCircle());
		v.put("status", obj.getStatus());
		v.put("soundName", obj.getSoundName());

		return v;
	}

}
