/*
 * Exposes the local video table through a content provider: one UriMatcher maps the video path
 * under the authority to the table, and query, insert, update and delete each resolve the URI, run
 * the matching SQLite call on the helper's database and report changes to observers. Errors,
 * unknown URIs included, are caught and logged rather than thrown, so callers see null or 0
 * instead of an exception.
 */
package com.dorritro.android.player.support.storage;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dorritro.android.player.support.common.Log;

public class DBProvider extends ContentProvider {

	private static final String TAG = "<DBProvider>";

	private DBDatabase mOpenHelper;

	/**
	 * Only the video path under CONTENT_AUTHORITY matches, yielding ITEM_ID_LOCALVIDEO (0); any
	 * other URI gives NO_MATCH and reaches the default branches below.
	 */
	private static final UriMatcher sUriMatcher = buildUriMatcher();

	private static UriMatcher buildUriMatcher() {
		final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		final String authority = DBInfo.CONTENT_AUTHORITY;

		// For each type of URI, add a mapping from the pattern constants
		// here.
		// After adding, you should change the code in the query() , insert(),
		// update(), delete()

		matcher.addURI(authority, DBInfo.PATH, DBInfo.ITEM_ID_LOCALVIDEO);

		return matcher;
	}

	@Override
	public boolean onCreate() {
		Log.i(TAG, "onCreate()");
		mOpenHelper = new DBDatabase(getContext());
		return true;
	}

	/**
	 * The helper is closed before the file is deleted and then replaced, so later calls open a
	 * freshly created database.
	 */
	private void deleteDatabase() {
		mOpenHelper.close();
		DBDatabase.deleteDatabase(getContext());
		mOpenHelper = new DBDatabase(getContext());
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			String tableName = null;
			switch (sUriMatcher.match(uri)) {
			case DBInfo.ITEM_ID_LOCALVIDEO: {
				tableName = DBInfo.Tables.LOCAL_VIDEO;
				break;
			}
			default: {
				throw new UnsupportedOperationException("Unknown uri: " + uri);
			}
			}

			cursor = db.query(tableName, projection, selection, selectionArgs,
					null, null, sortOrder);

		} catch (Exception e) {
			Log.w(TAG, e.toString());
		}
		// Null when the URI is unknown or the query throws.
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowID = 0;
		Uri noteUri = null;

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		try {
			switch (sUriMatcher.match(uri)) {
			case DBInfo.ITEM_ID_LOCALVIDEO: {
				String tableName = DBInfo.Tables.LOCAL_VIDEO;
				rowID = db.insertOrThrow(tableName, null, values);
				break;
			}
			default: {
				throw new UnsupportedOperationException("Unknown uri: " + uri);
			}
			}
		} catch (Exception e) {
			Log.w(TAG, e.toString());
		}
		// A failure from insertOrThrow is caught above and leaves rowID at 0, so a failed insert
		// returns null and notifies no one; a new row id of 5 yields the video URI with /5
		// appended.
		if (rowID > 0) {
			noteUri = ContentUris.withAppendedId(uri, rowID);
			getContext().getContentResolver()
					.notifyChange(uri, null, false);

		}
		return noteUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int retVal = 0;
		try {
			switch (sUriMatcher.match(uri)) {
			case DBInfo.ITEM_ID_LOCALVIDEO: {
				String tableName = DBInfo.Tables.LOCAL_VIDEO;
				retVal = db.update(tableName, values, selection, selectionArgs);
				break;
			}
			default: {
				throw new UnsupportedOperationException("Unknown uri: " + uri);
			}
			}
		} catch (Exception e) {
			Log.w(TAG, e.toString());
		}
		// Observers are notified even when nothing changed or the update failed, in which case 0
		// is returned.
		getContext().getContentResolver().notifyChange(uri, null,
				false);
		return retVal;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int retVal = 0;
		try {
			switch (sUriMatcher.match(uri)) {
			case DBInfo.ITEM_ID_LOCALVIDEO: {
				String tableName = DBInfo.Tables.LOCAL_VIDEO;
				retVal = db.delete(tableName, selection, selectionArgs);
				break;
			}
			default: {
				throw new UnsupportedOperationException("Unknown uri: " + uri);
			}
			}
		} catch (Exception e) {
			Log.w(TAG, e.toString());
		}
		// As in update, notification happens whatever the outcome; the returned count is the
		// number of rows removed.
		getContext().getContentResolver().notifyChange(uri, null,
				false);
		return retVal;
	}
}
