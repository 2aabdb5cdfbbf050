/*
 * Keeps home-screen banner items for each user in ex_db_homebanner_table and hands all SQL to a
 * shared ExBaseHelper. getInstance must run first, because it creates the single instance and sets
 * the static baseHelper that every other method uses. Reads turn rows into objects through
 * mRowMapper, and writes build ContentValues through toContentValues.
 */
package com.teltezo.gytv.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.teltezo.gytv.ExAPPlication;
import com.teltezo.gytv.bean.ExHomeItemBanner;

import java.util.ArrayList;
import java.util.List;

public class ExHomeBannerDao {
	
	static ExBaseHelper baseHelper;
	private static ExHomeBannerDao dao;
	private static String TABLE = "ex_db_homebanner_table";
	
	
	/**
	 * Creates the singleton lazily. The context is used only on the first call; later calls return
	 * the same object and ignore their argument.
	 */
	public static ExHomeBannerDao getInstance(Context context) {
		if(dao==null){
			dao = new ExHomeBannerDao();
			
			baseHelper = ExBaseHelper.getInstance(context);
		}
		return dao;
	}
	
	private static final ExBaseHelper.RowMapper<ExHomeItemBanner> mRowMapper = 
										new ExBaseHelper.RowMapper<ExHomeItemBanner>() {
		
				// Returns null when the cursor is null or has no rows; otherwise it reads the
				// current row by column name.
				public ExHomeItemBanner mapRow(Cursor cursor, int rowNum) {
					if (cursor != null && cursor.getCount() !=0) {
						ExHomeItemBanner obj = new ExHomeItemBanner();
						obj.set_id(cursor.getLong(cursor.getColumnIndex("_id")));
						obj.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
						obj.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
						obj.setId(cursor.getString(cursor.getColumnIndex("id")));
						obj.setPost_type(cursor.getString(cursor.getColumnIndex("post_type")));
						obj.setTitle(cursor.getString(cursor.getColumnIndex("title")));
						return obj;
					}
					return null;
				}
			};
	
			
			/**
			 * Returns only the current user's rows, ordered by _id. A null from queryForList is
			 * turned into an empty list, so this method never returns null.
			 */
			public List<ExHomeItemBanner> getList() {
				String userId = ExAPPlication.getApplication().getUser_2().getUser_id();
				List<ExHomeItemBanner> list = (List<ExHomeItemBanner>)
						baseHelper.queryForList(mRowMapper, TABLE, null, 
								"userId=?", new String[]{userId}, 
								null, null, "_id asc",null);
				if (list == null) {
					return new ArrayList<ExHomeItemBanner>();
				}
				return list;
			}
			
			public int deleteByUserid(String userId){
				return baseHelper.deleteByField(TABLE, "userId", userId);
			}
			
			public int delete(String id) {
				return baseHelper.deleteById(TABLE, id);
			}
			
			public synchronized int addAndGetId(ExHomeItemBanner obj){
				return baseHelper.addAndGetId(toContentValues(obj),TABLE);
			}
			public int update(ExHomeItemBanner obj) {
				// The row key is passed to the helper as the decimal string of get_id().
				return baseHelper.updateById(TABLE, obj.get_id()+"", toContentValues(obj));
			}
			
			
			/**
			 * _id is left out, so update rewrites only the content columns and the row key stays
			 * the same.
			 */
			private static ContentValues toContentValues(ExHomeItemBanner obj){
				ContentValues v = new ContentValues();
				v.put("userId", obj.getUserId());
				v.put("thumb", obj.getThumb());
				v.put("title", obj.getTitle());
				v.put("post_type", obj.getPost_type());
				v.put("id", obj.getId());
				return v;
			}
}
