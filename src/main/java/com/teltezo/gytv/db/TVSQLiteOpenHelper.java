package com.teltezo.gytv.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.teltezo.gytv.model.MainNewsTab;

import java.sql.SQLException;

/**
 * ORMLite database (gytv_orm.db) for the model classes; callers get a DAO with getDBDao. The
 * helper is shared through OpenHelperManager and stays open for the life of the process.
 */
public class TVSQLiteOpenHelper extends OrmLiteSqliteOpenHelper {
	private static final String TAG = TVSQLiteOpenHelper.class.getSimpleName();
	private static final String DATABASE_NAME = "gytv_orm.db";
	/**
	 * Raising this runs onUpgrade, which drops the tables and builds them again.
	 */
	private static final int DATABASE_VERSION = 1;

	public TVSQLiteOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, MainNewsTab.class);
		} catch (SQLException e) {
			Log.e(TAG, "create tables", e);
			// Rethrown unchecked because onCreate cannot throw SQLException; opening the database
			// then fails instead of going on without the table.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Drops the tables and creates them again; the saved tab order is lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			// true ignores drop errors, so a missing table does not stop the upgrade.
			TableUtils.dropTable(connectionSource, MainNewsTab.class, true);
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			Log.e(TAG, "upgrade tables", e);
			throw new RuntimeException(e);
		}
	}

	private static TVSQLiteOpenHelper getHelper(Context context) {
		// Application context, so the shared helper does not hold an Activity.
		return OpenHelperManager.getHelper(context.getApplicationContext(), TVSQLiteOpenHelper.class);
	}

	public static <D extends Dao<T, ?>, T> D getDBDao(Context context, Class<T> clazz)
			throws SQLException {
		return getHelper(context).getDao(clazz);
	}
}
