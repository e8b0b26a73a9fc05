/*
 * Opens and lays out the SQLite store behind the video provider: the helper takes its file name
 * and schema version from DBInfo, onCreate builds the single local video table from DBInfo's
 * parallel column and type arrays, and onUpgrade drops that table and rebuilds it. clearTable and
 * getCount each open the writable database themselves and close it before returning, so they hold
 * no connection between calls.
 */
package com.dorritro.android.player.support.storage;

import static com.dorritro.android.player.support.storage.DBInfo.*;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.dorritro.android.player.support.common.Log;

public class DBDatabase extends SQLiteOpenHelper {

	private static final String TAG = "<DBDatabase>";

	public DBDatabase(Context ctx) {
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			// createTable catches its own SQLException, so a failed CREATE is only logged and the
			// transaction is still marked successful here.
			createTable(db, Tables.LOCAL_VIDEO, LOCAL_VIDEO_COLUMNS,
					LOCAL_VIDEO_COLUMNS_TYPE);
			db.setTransactionSuccessful();
			Log.i(TAG, "onCreate() OK !");
		} catch (Exception e) {
			Log.e(TAG, "onCreate() create all tables failed !");
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		Log.i(TAG, "onUpgrade() from " + oldVersion + " to " + newVersion);

		int version = oldVersion;

		Log.i(TAG, "after upgrade logic, at version " + version);
		// The helper is built with DATABASE_VERSION, so onUpgrade is only reached with an older
		// version and this branch wipes every stored row before rebuilding.
		if (version != DATABASE_VERSION) {
			Log.i(TAG, "Destroying old data during upgrade");
			db.execSQL("DROP TABLE IF EXISTS " + Tables.LOCAL_VIDEO);
			onCreate(db);
		}
	}

	public static void deleteDatabase(Context context) {
		context.deleteDatabase(DATABASE_NAME);
	}

	private void createTable(SQLiteDatabase db, String tableName,
			String[] columns, String[] columnsType) {
		final String SQL_CREATE_TABLE = "create table if not exists ";
		final String PRIMARY_KEY = BaseColumns._ID
				+ " Integer primary key asc autoincrement";
		final char START = '(';
		final char END = ')';
		final char COMMA = ',';

		StringBuffer buf = new StringBuffer();
		buf.append(SQL_CREATE_TABLE).append(tableName).append(START)
				.append(PRIMARY_KEY).append(COMMA);

		for (int i = 0; i < columns.length; i++) {
			buf.append(columns[i]);
			buf.append(columnsType[i]);
			buf.append(COMMA);
		}
		// Turns the trailing comma into the closing bracket; with columns {"path"} and types {"
		// TEXT"} the text becomes "create table if not exists t(_id Integer primary key asc
		// autoincrement,path TEXT)". columnsType must be at least as long as columns.
		buf.setCharAt(buf.length() - 1, END);
		Log.i(TAG, "createTable()/" + buf);
		try {
			db.execSQL(buf.toString());
			Log.i(TAG, "createTable() " + tableName + " OK");
		} catch (SQLException e) {
			Log.e(TAG, "createTable() " + tableName + " Failed! "
					+ e.getMessage());
		}

	}

	public void clearTable(String table) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.delete(table, null, null);
			Log.i(TAG, "clearTable() " + table + " OK");
		} catch (Exception e) {
			Log.i(TAG, "clearTable() " + table + " Failed! " + e.getMessage());
		} finally {
			if (null != db && db.isOpen()) {
				db.close();
			}
		}
	}

	public int getCount(String table) {
		SQLiteDatabase db = null;
		Cursor cur = null;
		try {
			db = getWritableDatabase();
			cur = db.query(table, null, null, null, null, null, null);
			if (cur == null) {
				return 0;
			}

			// Counts rows by fetching the whole table; an exception falls through to the final
			// return of 0.
			return cur.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return 0;
	}
}
