/*
 * Defines the SQLite database cateing.db that ExDownDao opens. It creates thirteen tables the
 * first time the file is opened and drops and recreates all of them on a version change. Both
 * constructors pass the same fixed name and version 1 to SQLiteOpenHelper. When
 * getWritableDatabase or getReadableDatabase first opens the file, SQLiteOpenHelper decides
 * whether onCreate or onUpgrade runs. No rows are written here; the DAOs fill the tables.
 */
package com.teltezo.gytv.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ExDBUtil extends SQLiteOpenHelper {
	/**
	 * 数据库版本号
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Fixed file name used by both constructors; SQLiteOpenHelper places it in the app's private
	 * databases directory.
	 */
	private static final String DATABSE_NAME = "cateing.db";

	public ExDBUtil(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, DATABSE_NAME, null, 1);
	}

	public ExDBUtil(Context context) {
		super(context, DATABSE_NAME, null, 1);
	}

	/**
	 * SQLiteOpenHelper runs this once, inside a transaction, when the file has no schema yet; if
	 * any statement fails the whole creation rolls back, so every statement below must be valid
	 * SQL.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every table starts with an integer autoincrement _id, and the DAOs' cursor mappers read
		// that key back by the name _id.
		String alarm_create = "create table ex_db_alarm_table"
				+ "(_id integer primary key autoincrement,"
				+ "userId text," + "playUrl text,alarmType int,"
				+ "sound text,title text, showName text,coverUrl text,"
				+ "alarmTime text,circle text,status int," + "soundName text)";
		db.execSQL(alarm_create);

		String bannerSql = "create table advertising"
				+ "(_id integer primary key autoincrement,"
				+ "advertising_id text," + "coverUrl text,ad_url text)";
		db.execSQL(bannerSql);

		
		db.execSQL("create table ex_db_homecontent_table"
				+ "(_id integer primary key autoincrement," + "userId text,"
				+ "ordernum text," + "title text,thumb text, "
				+ "module_type text,content text)");

		db.execSQL("create table ex_db_homebanner_table"
				+ "(_id integer primary key autoincrement," + "userId text,"
				+ "title text," + "thumb text, "
				+ "post_type text,id text)");

		db.execSQL("create table download_info"
				+ "(_id integer PRIMARY KEY AUTOINCREMENT," + "compelete_size text,url text,"
				+ "fileSize text)");

		// Columns match the insert and update statements in ExDownDao; playDate holds epoch
		// milliseconds as text, and state is declared text even though it is read back with
		// getInt.
		db.execSQL("create table  download_model"
				+ "(_id integer primary key autoincrement,localPath text,state text,chnid text,"
				+ "pgmid text,name text,date text,time text,presenters text,url text,downurl text,fileSize text,type text,playDate text)");
		
		db.execSQL("create table  appoint_ment"
				+ "(_id integer primary key autoincrement,busi_type text,busi_id text,chnid text,chnName text,pgmid text,name text,"
				+ "playDate text,playtime text,playmode text,dj text,comment text,alarm_id integer)");
		
		// program_info_tv and program_info_radio have identical column lists.
		db.execSQL("create table  program_info_tv"
				+ "(_id integer primary key autoincrement,busi_type text,busi_id text,chnid text,chnName text,pgmid text,name text,"
				+ "playDate text,playtime text,playmode text,dj text,comment text)");
		
		
		db.execSQL("create table  program_info_radio"
				+ "(_id integer primary key autoincrement,busi_type text,busi_id text,chnid text,chnName text,pgmid text,name text,"
				+ "playDate text,playtime text,playmode text,dj text,comment text)");
		
		
		// play_menu_info_tv and play_menu_info_radio share one column list; favorites below
		// repeats it up to playDate and then ends with type instead of timeable and playid.
		db.execSQL("create table  play_menu_info_tv"
				+ "(_id integer primary key autoincrement,busi_type text,busi_id text,chnid text,chnName text,pgmid text,name text,date text,time text,presenters text,"
				+ "url text,downable text,downurl text,playDate text,timeable text,playid text)");
		
		db.execSQL("create table  play_menu_info_radio"
				+ "(_id integer primary key autoincrement,busi_type text,busi_id text,chnid text,chnName text,pgmid text,name text,date text,time text,presenters text,"
				+ "url text,downable text,downurl text,playDate text,timeable text,playid text)");
		
		db.execSQL("create table  favorites"
				+ "(_id integer primary key autoincrement,busi_type text,busi_id text,chnid text,chnName text,pgmid text,name text,date text,time text,presenters text,"
				+ "url text,downable text,downurl text,playDate text,type text)");
		
			// Column names match those ExChannelDao binds and maps; nothing makes id unique, so
			// inserting the same channel again adds another row.
			db.execSQL("create table ex_db_channel_table"
					+ "(_id integer primary key autoincrement," 
					+ "id text,"
					+ "name text, " 
					+ "live_hls text,"
					+ "introduce text,"
					+ "logo_normal text,"				
					+ "logo_press text,"
					+ "type text"
					+ ")");
		
	}

	/**
	 * Drops the same thirteen tables onCreate makes, so every stored row is lost; IF EXISTS keeps
	 * a drop from failing when a table is absent, and the onCreate call afterwards leaves the
	 * schema exactly as on a fresh install.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS  ex_db_alarm_table");
		db.execSQL("DROP TABLE IF EXISTS  ex_db_homecontent_table");
		db.execSQL("DROP TABLE IF EXISTS  ex_db_homebanner_table");
		db.execSQL("DROP TABLE IF EXISTS  advertising");
		db.execSQL("DROP TABLE IF EXISTS  download_info");
		db.execSQL("DROP TABLE IF EXISTS  download_model");
		db.execSQL("DROP TABLE IF EXISTS  appoint_ment");
		db.execSQL("DROP TABLE IF EXISTS  ex_db_channel_table");
		db.execSQL("DROP TABLE IF EXISTS  program_info_tv");
		db.execSQL("DROP TABLE IF EXISTS  program_info_radio");
		db.execSQL("DROP TABLE IF EXISTS  play_menu_info_tv");
		db.execSQL("DROP TABLE IF EXISTS  play_menu_info_radio");
		db.execSQL("DROP TABLE IF EXISTS  favorites");

		onCreate(db);

	}

}
