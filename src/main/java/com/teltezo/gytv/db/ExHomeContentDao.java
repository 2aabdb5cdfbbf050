/*
 * Keeps home-screen content items for each user in ex_db_homecontent_table and hands all SQL to a
 * shared ExBaseHelper. getInstance must run first, because it creates the single instance and sets
 * the static baseHelper that every other method uses. Reads turn rows into objects through
 * mRowMapper, and writes build ContentValues through toContentValues, which stores the item's
 * order under the column ordernum.
 */
package com.teltezo.gytv.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.teltezo.gytv.ExAPPlication;
import com.teltezo.gytv.bean.ExHomeItem;

import java.util.ArrayList;
import java.util.List;

public class ExHomeContentDao {
	static ExBaseHelper baseHelper;
	private static ExHomeContentDao dao;
	private static String  TABLE = "ex_db_homecontent_table";
	/**
	 * Creates the singleton lazily. The context is used only on the first call; later calls return
	 * the same object.
	 */
	public static ExHomeContentDao getInstance(Context context) {
		if(dao==null){
			dao = new ExHomeContentDao();
			
			baseHelper = ExBaseHelper.getInstance(context);
		}
		return dao;
	}
	private static final ExBaseHelper.RowMapper<ExHomeItem> mRowMapper = 
										new ExBaseHelper.RowMapper<ExHomeItem>() {
		
				// Returns null when the cursor is null or has no rows. The item's order is read
				// from the ordernum column as an int.
				public ExHomeItem mapRow(Cursor cursor, int rowNum) {
					if (cursor != null && cursor.getCount() !=0) {
						ExHomeItem obj = new ExHomeItem();
						obj.set_id(cursor.getLong(cursor.getColumnIndex("_id")));
						obj.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
						obj.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
						obj.setContent(cursor.getString(cursor.getColumnIndex("content")));
						obj.setOrder(cursor.getInt(cursor.getColumnIndex("ordernum")));
						obj.setModule_type(cursor.getString(cursor.getColumnIndex("module_type")));
						obj.setTitle(cursor.getString(cursor.getColumnIndex("title")));
						return obj;
					}
					return null;
				}
			};
			
			/**
			 * Returns only the current user's rows, ordered by _id rather than by ordernum. A null
			 * from queryForList is turned into an empty list.
			 */
			public List<ExHomeItem> getList() {
				String userId = ExAPPlication.getApplication().getUser_2().getUser_id();
				List<ExHomeItem> list = (List<ExHomeItem>)
						baseHelper.queryForList(mRowMapper, TABLE, null, 
								"userId=?", new String[]{userId}, 
								null, null, "_id asc",null);
				if (list == null) {
					return new ArrayList<ExHomeItem>();
				}
				return list;
			}
			
			public int deleteByUserid(String userId){
				return baseHelper.deleteByField(TABLE, "userId", userId);
			}
			
			public int delete(String id) {
				return baseHelper.deleteById(TABLE, id);
			}
			
			public synchronized int addAndGetId(ExHomeItem obj){
				return baseHelper.addAndGetId(toContentValues(obj),TABLE);
			}
			public int update(ExHomeItem obj) {
				return baseHelper.updateById(TABLE, obj.get_id()+"", toContentValues(obj));
			}
			
			
			/**
			 * order is written under ordernum in string form, so 3 is stored as "3". _id is left
			 * out, so update keeps the row key.
			 */
			private static ContentValues toContentValues(ExHomeItem obj){
				ContentValues v = new ContentValues();
				v.put("userId", obj.getUserId());
				v.put("thumb", obj.getThumb());
				v.put("title", obj.getTitle());
				v.put("module_type", obj.getModule_type());
				v.put("ordernum", String.valueOf(obj.getOrder()));
				v.put("content", obj.getContent());
				return v;
			}
}
