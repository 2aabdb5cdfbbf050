/*
 * Persists program reservations in the appoint_ment table through ExDBUtil, each method opening
 * and closing its own database. playDate is written as milliseconds from Date.getTime and rebuilt
 * with new Date on read. getTodayExProgramByChnidAndPgmid compares that stored value against a
 * millisecond bound. Single-row lookups by _id, alarm_id, or channel and program return the first
 * match or null. Deletes work by _id, by business id, type and channel together, or on the whole
 * table.
 */
package com.teltezo.gytv.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltezo.gytv.bean.ExProgram;
import com.teltezo.gytv.util.ExTools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 广播预约数据管理
 * 
 */
public class ExAppointMentDao {

	/**
	 * Each DAO instance creates and owns its own helper.
	 */
	private ExDBUtil dbopHelper;

	public ExAppointMentDao(Context context) {
		this.dbopHelper = new ExDBUtil(context);
	}

	/**
	 * 添加直播预约 信息
	 * 
	 * @param exProgram
	 */
	public void addExProgram(ExProgram exProgram) {
		SQLiteDatabase db = dbopHelper.getWritableDatabase();
		String sql = "insert into appoint_ment(busi_type,busi_id,chnid,chnName,pgmid,name,"
				+ "playDate,playtime,playmode,dj,comment,alarm_id)"
				+ " values(?,?,?,?,?,?,?,?,?,?,?,?)";
		// getPlayDate().getTime() requires a non-null playDate; a null date throws
		// NullPointerException before anything is inserted.
		db.execSQL(sql, new Object[] { exProgram.getBusi_type(),exProgram.getBusi_id(),exProgram.getChnid(),
				exProgram.getChnName(),exProgram.getPgmid(), exProgram.getName(), exProgram.getPlayDate().getTime(),
				exProgram.getPlaytime(),exProgram.getPlaymode(),
				exProgram.getDj(),exProgram.getComment(),exProgram.getAlarm_id()});
		db.close();
	}
	/**
	 * 删除所有预约 信息
	 */
	public void deleteExProgramALL() {
		SQLiteDatabase db = dbopHelper.getWritableDatabase();
		String sql = "delete from appoint_ment  ";
		db.execSQL(sql, new Object[] {});
		db.close();
	}

	/**
	 * 根据Id删除预约 信息
	 * 
	 * @param _id
	 */
	public void deleteExProgramById(long _id) {
		SQLiteDatabase db = dbopHelper.getWritableDatabase();
		String sql = "delete from appoint_ment where _id=? ";
		// The long id is bound directly; the overload below matches on three text columns instead.
		db.execSQL(sql, new Object[] { _id });
		db.close();
	}
	
	/**
	 * 根据busi_id、busi_type和chnid删除预约 信息
	 */
	public void deleteExProgramById(String busi_id,String busi_type,String chnid) {
		SQLiteDatabase db = dbopHelper.getWritableDatabase();
		// All three values must match, and every matching row is deleted, which may be more than
		// one.
		String sql = "delete from appoint_ment where busi_id=? and busi_type=? and  chnid=? ";
		db.execSQL(sql, new Object[] { busi_id,busi_type,chnid });
		db.close();
	}
	/**
	 * 根据Id获得预约 信息
	 * 
	 * @param id
	 */
	public ExProgram getExProgramById(String id) {
		SQLiteDatabase db = dbopHelper.getReadableDatabase();
		String sql = "select * from appoint_ment where _id=? ";
		// The id arrives as a string and is bound as text against _id.
		Cursor cursor = db.rawQuery(sql, new String[] { id });
		ExProgram exProgram = null;
		if (cursor.moveToNext()) {
			exProgram = cursor2ExProgram(cursor);
		}
		cursor.close();
		db.close();
		return exProgram;
	}
	
	/**
	 * 根据alarm_id获得预约 信息
	 * 
	 * @param alarm_id
	 */
	public ExProgram getExProgramByAlarmId(int alarm_id) {
		SQLiteDatabase db = dbopHelper.getReadableDatabase();
		String sql = "select * from appoint_ment where alarm_id=? ";
		// alarm_id is bound as text; only the first matching reservation is returned.
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(alarm_id) });
		ExProgram exProgram = null;
		if (cursor.moveToNext()) {
			exProgram = cursor2ExProgram(cursor);
		}
		cursor.close();
		db.close();
		return exProgram;
	}
	
	/**
	 * 根据chnid和pgmid获得playDate当天零点之后的预约信息
	 */
	public ExProgram getTodayExProgramByChnidAndPgmid(String chnid, String pgmid, Date playDate) {
		SQLiteDatabase db = dbopHelper.getReadableDatabase();
		// The comparison is strict, so a row whose playDate equals the bound exactly is skipped.
		// There is no upper bound, so reservations on later days also match. With no ORDER BY, any
		// one of several matches may be returned.
		String sql = "select * from appoint_ment where chnid=? and pgmid=? and playDate>? ";
		Cursor cursor = db
				.rawQuery(sql,
						new String[] { chnid, pgmid,
								String.valueOf(ExTools.setPlayTimeToDate("0:0", playDate).getTime()) });
		ExProgram exProgram = null;
		if (cursor.moveToNext()) {
			exProgram = cursor2ExProgram(cursor);
		}
		cursor.close();
		db.close();
		return exProgram;
	}


	/**
	 * 得到所有预约 列表
	 */
	public List<ExProgram> getExPrograms() {
		List<ExProgram> exPrograms = new ArrayList<ExProgram>();
		SQLiteDatabase db = dbopHelper.getReadableDatabase();
		String sql = "select * from appoint_ment";
		Cursor cursor = db.rawQuery(sql, new String[] {});
		while (cursor.moveToNext()) {
			ExProgram exProgram = cursor2ExProgram(cursor);
			exPrograms.add(exProgram);
		}
		cursor.close();
		db.close();
		return exPrograms;
	}

	private ExProgram cursor2ExProgram(Cursor cursor) {
		ExProgram exProgram = new ExProgram();
		exProgram.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		exProgram.setBusi_type(cursor.getString(cursor.getColumnIndex("busi_type")));
		exProgram.setBusi_id(cursor.getString(cursor.getColumnIndex("busi_id")));
		exProgram.setChnid(cursor.getString(cursor.getColumnIndex("chnid")));
		exProgram.setChnName(cursor.getString(cursor.getColumnIndex("chnName")));
		exProgram.setPgmid(cursor.getString(cursor.getColumnIndex("pgmid")));
		exProgram.setName(cursor.getString(cursor.getColumnIndex("name")));
		// playDate is read as text and parsed with Long.valueOf, so a null or non-numeric value
		// throws NumberFormatException.
		exProgram.setPlayDate(new Date(Long.valueOf(cursor.getString(cursor.getColumnIndex("playDate")))));
		exProgram.setPlaytime(cursor.getString(cursor.getColumnIndex("playtime")));
		exProgram.setPlaymode(cursor.getString(cursor.getColumnIndex("playmode")));
		exProgram.setDj(cursor.getString(cursor.getColumnIndex("dj")));
		exProgram.setAlarm_id(cursor.getInt(cursor.getColumnIndex("alarm_id")));
		exProgram.setComment(cursor.getString(cursor.getColumnIndex("comment")));
				
		return exProgram;
	}
}
