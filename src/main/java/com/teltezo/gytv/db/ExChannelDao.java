/*
 * Stores and reads channel records in the ex_db_channel_table SQLite table through the helper held
 * by the single ExChannelDao instance. Each method opens a database from that helper and runs one
 * parameterized statement. Any rows are mapped to ExChannel objects through cursor2ExChannel, and
 * the cursor and database are closed before returning. Single-channel lookups return the first
 * matching row or null, and list queries return an empty list when nothing matches.
 */
package com.teltezo.gytv.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltezo.gytv.bean.ExChannel;

import java.util.ArrayList;
import java.util.List;

public class ExChannelDao {
	/**
	 * Assigned only on the first getInstance call and shared by every method of the single
	 * instance.
	 */
	static ExBaseHelper baseHelper;
	private static ExChannelDao dao;
	private static String TABLE = "ex_db_channel_table";
	
	private ExChannelDao() {
	}

	/**
	 * The first call builds the instance and the helper from its context; later calls skip the
	 * block, so any context passed then is ignored.
	 */
	public  static ExChannelDao getInstance(Context context) {
		if (dao == null) {
			dao = new ExChannelDao();
			baseHelper = ExBaseHelper.getInstance(context);
		}
		return dao;
	}

	/**
	 * The insert leaves _id out so the database assigns it, and the key is neither read from nor
	 * written back to e.
	 */
	public void addChannel(ExChannel e) {
		SQLiteDatabase db = baseHelper.getWritableDatabase();
		String sql = "insert into "
				+ TABLE
				+ "(id,name,live_hls,introduce,logo_normal,logo_press,type) values(?,?,?,?,?,?,?)";
		db.execSQL(sql, new Object[] { e.getId(), e.getName(), e.getLive_hls(),
				e.getIntroduce(), e.getLogo_normal(),
				e.getLogo_press(),e.getType()
			});
		db.close();
	}

	/**
	 * Both id and type must match; the first moveToNext positions on the first row, so when
	 * several rows match only that one is mapped, and null comes back when none do.
	 */
	public ExChannel getChannelByChnid(String chnid,String type) {
		SQLiteDatabase db = baseHelper.getReadableDatabase();
		String sql = "select * from " + TABLE + " where id=? and type=?";
		Cursor cursor = db.rawQuery(sql, new String[] { chnid , type});
		ExChannel resultExChannel = null;
		if (cursor.moveToNext()) {
			ExChannel exChannel = cursor2ExChannel(cursor);
			resultExChannel = exChannel;
		}
		cursor.close();
		db.close();
		return resultExChannel;
	}

	/**
	 * Matches the exact live_hls text and follows the same first-row-or-null rule as
	 * getChannelByChnid.
	 */
	public ExChannel getChannelByLiveURL(String liveURL) {
		SQLiteDatabase db = baseHelper.getReadableDatabase();
		String sql = "select * from " + TABLE + " where live_hls=?";
		Cursor cursor = db.rawQuery(sql, new String[] { liveURL });
		ExChannel resultExChannel = null;
		if (cursor.moveToNext()) {
			ExChannel exChannel = cursor2ExChannel(cursor);
			resultExChannel = exChannel;
		}
		cursor.close();
		db.close();
		return resultExChannel;
	}

	public List<ExChannel> getChannels() {
		List<ExChannel> exChannels = new ArrayList<ExChannel>();
		SQLiteDatabase db = baseHelper.getReadableDatabase();
		String sql = "select * from " + TABLE;
		Cursor cursor = db.rawQuery(sql, new String[] {});
		while (cursor.moveToNext()) {
			ExChannel exChannel = cursor2ExChannel(cursor);
			exChannels.add(exChannel);
		}
		cursor.close();
		db.close();
		return exChannels;
	}
	/**
	 * No ORDER BY is given, so rows come back in whatever order SQLite yields them; an unmatched
	 * type gives an empty list.
	 */
	public List<ExChannel> getChannelsByType(String type) {
		List<ExChannel> exChannels = new ArrayList<ExChannel>();
		SQLiteDatabase db = baseHelper.getReadableDatabase();
		String sql = "select * from " + TABLE + " where  type=?";
		Cursor cursor = db.rawQuery(sql, new String[] {type});
		while (cursor.moveToNext()) {
			ExChannel exChannel = cursor2ExChannel(cursor);
			exChannels.add(exChannel);
		}
		cursor.close();
		db.close();
		return exChannels;
	}

	/**
	 * Removes every row but keeps the table, and the effect is seen by every caller because they
	 * all share the one instance.
	 */
	public void deleteALL(){
		SQLiteDatabase db = baseHelper.getWritableDatabase();
		String sql = "delete from "+TABLE;
		db.execSQL(sql,new Object[]{});
		db.close();
	}
	
	
	/**
	 * Each column is looked up by name, so the cursor must hold all eight columns, as the select *
	 * queries here provide; getColumnIndex returns -1 for an absent column.
	 */
	private ExChannel cursor2ExChannel(Cursor cursor) {
		ExChannel e = new ExChannel();
		e.set_id(cursor.getLong(cursor.getColumnIndex("_id")));
		e.setId(cursor.getString(cursor.getColumnIndex("id")));
		e.setName(cursor.getString(cursor.getColumnIndex("name")));
		e.setLive_hls(cursor.getString(cursor.getColumnIndex("live_hls")));
		e.setIntroduce(cursor.getString(cursor.getColumnIndex("introduce")));
		e.setLogo_normal(cursor.getString(cursor.getColumnIndex("logo_normal")));
		e.setLogo_press(cursor.getString(cursor.getColumnIndex("logo_press")));
		e.setType(cursor.getString(cursor.getColumnIndex("type")));
		return e;
	}
	
}
