/*
 * Stores and reads favourite program entries in the favorites table through ExDBUtil. Every public
 * method opens its own database handle, runs its statement or statements, and closes the handle
 * before returning, so calls share no connection state. Writes bind the fourteen columns in the
 * order the insert lists them, with playDate stored as its millisecond value in string form. Reads
 * pass each row to cursor2ExPlayMenu, which parses that string back into a Date.
 */
package com.teltezo.gytv.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltezo.gytv.bean.ExPlayMenu;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExFavoritesDao {
	private ExDBUtil dbopHelper;
	public ExFavoritesDao(Context context){
		dbopHelper=new ExDBUtil(context);
	}
	/**
	 * Inserts one row and leaves _id out of the column list, so the table supplies it. A null
	 * playDate throws while the argument array is being built, before the insert runs.
	 */
	public void addExPlayMenu(ExPlayMenu exPlayMenu){
		SQLiteDatabase db=dbopHelper.getWritableDatabase();
		
		String sql="insert into favorites (busi_type,busi_id,chnid,chnName,pgmid,name,date,time,presenters,url,downable,downurl,playDate,type) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		db.execSQL(sql,new Object[]{
				exPlayMenu.getBusi_type(),
				exPlayMenu.getBusi_id(),
				exPlayMenu.getChnid(),
				exPlayMenu.getChnName(),
				exPlayMenu.getPgmid(),
				exPlayMenu.getName(),
				exPlayMenu.getDate(),
				exPlayMenu.getTime(),
				exPlayMenu.getPresenters(),
				exPlayMenu.getUrl(),
				exPlayMenu.getDownable(),
				exPlayMenu.getDownurl(),
				String.valueOf(exPlayMenu.getPlayDate().getTime()),
				exPlayMenu.getType()
		});
		db.close();
	}
	
	/**
	 * Inserts every element inside one transaction, so the whole batch commits together. An empty
	 * list opens and commits a transaction that writes nothing.
	 */
	public void addExPlayMenuList(List<ExPlayMenu> exPlayMenus){
		SQLiteDatabase db=dbopHelper.getWritableDatabase();
		String sql="insert into  favorites (busi_type,busi_id,chnid,chnName,pgmid,name,date,time,presenters,url,downable,downurl,playDate,type) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		db.beginTransaction();
		for(ExPlayMenu exPlayMenu:exPlayMenus){
			db.execSQL(sql,new Object[]{
					exPlayMenu.getBusi_type(),
					exPlayMenu.getBusi_id(),
					exPlayMenu.getChnid(),
					exPlayMenu.getChnName(),
					exPlayMenu.getPgmid(),
					exPlayMenu.getName(),
					exPlayMenu.getDate(),
					exPlayMenu.getTime(),
					exPlayMenu.getPresenters(),
					exPlayMenu.getUrl(),
					exPlayMenu.getDownable(),
					exPlayMenu.getDownurl(),
					String.valueOf(exPlayMenu.getPlayDate().getTime()),
					exPlayMenu.getType()
			});
		}
		// endTransaction commits only because success was marked first; without this call the
		// inserts would be rolled back.
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	
	/**
	 * Removes every row in the table, across all channels.
	 */
	public void deleteExPlayMenuALL(){
		SQLiteDatabase db=dbopHelper.getWritableDatabase();
		String sql="delete from favorites";
		db.execSQL(sql, new Object[]{});
		db.close();
	}
	
	public void deleteExPlayMenuById(long _id){
		SQLiteDatabase db=dbopHelper.getWritableDatabase();
		String sql="delete from favorites where _id=? ";
		db.execSQL(sql, new Object[]{_id});
		db.close();
	}
	/**
	 * Deletes every row that matches both chnid and pgmid, so duplicate favourites of the same
	 * program are removed together.
	 */
	public void deleteExPlayMenuById(String chnid,String pgmid){
		SQLiteDatabase db=dbopHelper.getWritableDatabase();
		String sql="delete from favorites where chnid=? and pgmid=? ";
		db.execSQL(sql, new Object[]{chnid,pgmid});
		db.close();
	}
	
	/**
	 * All three fields must match for a row to be deleted; a row that differs in any one of them
	 * is kept.
	 */
	public void deleteExPlayMenuById(String busi_id,String busi_type,String chnid){
		SQLiteDatabase db=dbopHelper.getWritableDatabase();
		String sql="delete from favorites where busi_id=? and busi_type=? and  chnid=? ";
		db.execSQL(sql, new Object[]{busi_id,busi_type,chnid});
		db.close();
	}
	
	/**
	 * Returns the first matching row, or null when none match. The id is taken as a String because
	 * rawQuery binds only String arguments.
	 */
	public ExPlayMenu getExPlayMenuById(String _id){
		SQLiteDatabase db=dbopHelper.getReadableDatabase();
		String sql="select * from favorites where _id=? ";
		Cursor cursor=db.rawQuery(sql, new String[]{_id});
		ExPlayMenu exPlayMenu=null;
		if(cursor.moveToNext()){
			exPlayMenu=cursor2ExPlayMenu(cursor);
		}
		cursor.close();
		db.close();
		return exPlayMenu;
	}
	
	/**
	 * When several rows share the pair, the first row the cursor yields is returned; the query
	 * sets no order.
	 */
	public ExPlayMenu getExPlayMenuByChnidAndPgmid(String chnid,String pgmid){
		SQLiteDatabase db=dbopHelper.getReadableDatabase();
		String sql="select * from favorites where chnid=? and pgmid=?";
		Cursor cursor=db.rawQuery(sql, new String[]{chnid,pgmid});
		ExPlayMenu exPlayMenu=null;
		if(cursor.moveToNext()){
			exPlayMenu=cursor2ExPlayMenu(cursor);
		}
		cursor.close();
		db.close();
		return exPlayMenu;
	}
	
	/**
	 * Returns an empty list, never null, when the channel has no favourites.
	 */
	public List<ExPlayMenu> getExPlayMenus(String chnid){
		List<ExPlayMenu> exPlayMenus=new ArrayList<ExPlayMenu>();
		SQLiteDatabase db=dbopHelper.getReadableDatabase();
	    String sql="select * from favorites where chnid=?";
		Cursor cursor=db.rawQuery(sql, new String[]{chnid});
		while(cursor.moveToNext()){
			ExPlayMenu exPlayMenu=cursor2ExPlayMenu(cursor);
			exPlayMenus.add(exPlayMenu);
		}
		cursor.close();
		db.close();
		return exPlayMenus;
	}
	
	public List<ExPlayMenu> getExPlayMenus(){
		List<ExPlayMenu> exPlayMenus=new ArrayList<ExPlayMenu>();
		SQLiteDatabase db=dbopHelper.getReadableDatabase();
	    String sql="select * from favorites";
		Cursor cursor=db.rawQuery(sql, new String[]{});
		while(cursor.moveToNext()){
			ExPlayMenu exPlayMenu=cursor2ExPlayMenu(cursor);
			exPlayMenus.add(exPlayMenu);
		}
		cursor.close();
		db.close();
		return exPlayMenus;
	}
	
	/**
	 * Groups rows by chnid, so the result holds one entry per channel. cursor2ExPlayMenu ignores
	 * the extra count column. SQLite chooses which row of each group supplies the other columns.
	 */
	public List<ExPlayMenu> getDistinctExPlayMenus(){
		List<ExPlayMenu> exPlayMenus=new ArrayList<ExPlayMenu>();
		SQLiteDatabase db=dbopHelper.getReadableDatabase();
	    String sql="select *,count(distinct chnid) from favorites group by chnid";
		Cursor cursor=db.rawQuery(sql, new String[]{});
		while(cursor.moveToNext()){
			ExPlayMenu exPlayMenu=cursor2ExPlayMenu(cursor);
			exPlayMenus.add(exPlayMenu);
		}
		cursor.close();
		db.close();
		return exPlayMenus;
	}
	
	/**
	 * Matches the stored date string exactly; playDate plays no part in this filter.
	 */
	public List<ExPlayMenu> getExPlayMenusByDates(String date,String chnid){
		List<ExPlayMenu> exPlayMenus=new ArrayList<ExPlayMenu>();
		SQLiteDatabase db=dbopHelper.getReadableDatabase();
		String sql="select * from favorites where date=? and chnid=?";
		Cursor cursor=db.rawQuery(sql, new String[]{date,chnid});
		while(cursor.moveToNext()){
			ExPlayMenu exPlayMenu=cursor2ExPlayMenu(cursor);
			exPlayMenus.add(exPlayMenu);
		}
		cursor.close();
		db.close();
		return exPlayMenus;
	}
	
	/**
	 * Finds the entry on the same channel that comes right after the given time. Later rows are
	 * sorted ascending and the first is taken. For example, with entries at 100, 200 and 300 ms
	 * and a playDate of 200, the 300 entry is returned. Returns null when no entry is later.
	 */
	public ExPlayMenu getExPlayMenusByNext(Date playDate,String chnid){
		ExPlayMenu exPlayMenu=null;
		SQLiteDatabase db=dbopHelper.getReadableDatabase();
		String sql="select * from favorites where playDate>? and chnid=? order by playDate asc";
		Cursor cursor=db.rawQuery(sql, new String[]{String.valueOf(playDate.getTime()),chnid});
		if(cursor.moveToNext()){
			exPlayMenu=cursor2ExPlayMenu(cursor);
		}
		cursor.close();
		db.close();
		return exPlayMenu;
	}
	
	/**
	 * Mirrors getExPlayMenusByNext: earlier rows are sorted descending and the first is taken. The
	 * comparison is strict, so an entry at exactly playDate is skipped.
	 */
	public ExPlayMenu getExPlayMenusByLast(Date playDate,String chnid){
		ExPlayMenu exPlayMenu=null;
		SQLiteDatabase db=dbopHelper.getReadableDatabase();
		String sql="select * from favorites where playDate<? and chnid=? order by playDate desc";
		Cursor cursor=db.rawQuery(sql, new String[]{String.valueOf(playDate.getTime()),chnid});
		if(cursor.moveToNext()){
			exPlayMenu=cursor2ExPlayMenu(cursor);
		}
		cursor.close();
		db.close();
		return exPlayMenu;
	}
	
	
	/**
	 * Reads the cursor's current row, so callers must already have moved it onto a row. Columns
	 * are looked up by name, so their order in the table does not matter. playDate goes through
	 * Long.valueOf, which throws on a null or non-numeric value.
	 */
	private ExPlayMenu cursor2ExPlayMenu(Cursor cursor){
		ExPlayMenu exPlayMenu=new ExPlayMenu();
		exPlayMenu.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		exPlayMenu.setBusi_type(cursor.getString(cursor.getColumnIndex("busi_type")));
		exPlayMenu.setBusi_id(cursor.getString(cursor.getColumnIndex("busi_id")));
		exPlayMenu.setChnid(cursor.getString(cursor.getColumnIndex("chnid")));
		exPlayMenu.setChnName(cursor.getString(cursor.getColumnIndex("chnName")));
		exPlayMenu.setPgmid(cursor.getString(cursor.getColumnIndex("pgmid")));
		exPlayMenu.setName(cursor.getString(cursor.getColumnIndex("name")));
		exPlayMenu.setDate(cursor.getString(cursor.getColumnIndex("date")));
		exPlayMenu.setTime(cursor.getString(cursor.getColumnIndex("time")));
		exPlayMenu.setPresenters(cursor.getString(cursor.getColumnIndex("presenters")));
		exPlayMenu.setUrl(cursor.getString(cursor.getColumnIndex("url")));
		exPlayMenu.setDownable(cursor.getString(cursor.getColumnIndex("downable")));
		exPlayMenu.setDownurl(cursor.getString(cursor.getColumnIndex("downurl")));
		exPlayMenu.setPlayDate(new Date(Long.valueOf(cursor.getString(cursor.getColumnIndex("playDate")))));
		exPlayMenu.setType(cursor.getString(cursor.getColumnIndex("type")));
		return exPlayMenu;
	}
}
