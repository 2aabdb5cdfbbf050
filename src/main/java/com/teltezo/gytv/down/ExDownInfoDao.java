/*
 * Keeps download resume progress in the download_info table through ExDBUtil. Every query matches
 * on the url column, so the address string is the only key, and the sizes go in and come back as
 * strings.
 */
package com.teltezo.gytv.down;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltezo.gytv.db.ExDBUtil;

/**
 * 断点续传记录（download_info 表）：每个下载地址一行，保存已下载的字节数和文件大小。
 * Each method opens and closes the database; they are synchronized because the download thread
 * and the UI thread share one instance.
 */
public class ExDownInfoDao {
	/**
	 * This is an ExDBUtil of its own, not the shared ExBaseHelper singleton, so the db.close calls
	 * below close only this helper's database.
	 */
	private ExDBUtil dbHelper;

	public ExDownInfoDao(Context context) {
		this.dbHelper = new ExDBUtil(context);
	}

	/**
	 * 是否已有该地址的记录
	 */
	public synchronized boolean isHasInfors(String url) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select count(*) from download_info where url=?";
		Cursor cursor = db.rawQuery(sql, new String[] { url });
		// The count stays 0 if the cursor has no row.
		int count = 0;
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		db.close();
		return count > 0;
	}

	/**
	 * 保存一条新的下载记录
	 */
	public synchronized void saveInfo(ExDownloadInfo info) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "insert into download_info(compelete_size,url,fileSize) values (?,?,?)";
		// The values must follow the column list (compelete_size, url, fileSize). Nothing here
		// checks for an existing row for url first.
		db.execSQL(sql, new Object[] { info.getCompeleteSize(), info.getUrl(), info.getFileSize() });
		db.close();
	}

	/**
	 * 该地址的下载记录，没有时返回 null
	 */
	public synchronized ExDownloadInfo getInfo(String url) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select compelete_size,url,fileSize from download_info where url=?";
		Cursor cursor = db.rawQuery(sql, new String[] { url });
		ExDownloadInfo info = null;
		// Only the first matching row is read. Any other rows for the same url are ignored.
		if (cursor.moveToFirst()) {
			// Columns 0 and 1 go to the constructor. fileSize is set separately from column 2.
			info = new ExDownloadInfo(cursor.getString(0), cursor.getString(1));
			info.setFileSize(cursor.getString(2));
		}
		cursor.close();
		db.close();
		return info;
	}

	/**
	 * 更新已下载的字节数（暂停或出错时保存进度）
	 */
	public synchronized void updataInfos(String compeleteSize, String url, String fileSize) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "update download_info set compelete_size=?,fileSize=? where url=?";
		// The array follows the placeholders (compelete_size, fileSize, url), not the method's
		// argument order.
		db.execSQL(sql, new Object[] { compeleteSize, fileSize, url });
		db.close();
	}

	/**
	 * 下载完成或删除任务时删除该地址的记录
	 */
	public synchronized void delete(String url) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// This removes every row whose url matches, not just one.
		db.delete("download_info", "url=?", new String[] { url });
		db.close();
	}
}
