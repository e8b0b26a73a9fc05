package com.dorritro.android.player.support.storage;

import static com.dorritro.android.player.support.storage.DBInfo.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorritro.android.player.support.bean.VideoData;
import com.dorritro.android.player.support.bean.VideoInfos;
import com.dorritro.android.player.support.common.Log;

import java.util.ArrayList;

/**
 * Static helpers that reach localvideo through the provider URI. Each video is keyed by its path
 * and name pair.
 */
public class DBUtils {

	private static final String TAG = "<DBUtils>";

	// @formatter:off
	/***
	 * 
	 * add one new video info into the database
	 * 
	 * @param context
	 * 
	 * @param info
	 * 
	 *            the filled VideoInfos object
	 * 
	 * @param basic
	 * 
	 *            need to update the basic info for this VideoInfos object ?
	 * 
	 * @param details
	 * 
	 *            need to update the details info for this VideoInfos object ?
	 * 
	 * @return true: all is correct and OK
	 * 
	 *         false: add failed
	 */
	// @formatter:on
	public static synchronized boolean updateVideoInfo(Context context, VideoInfos info,
			boolean basic, boolean details) {
		// Upsert: updates rows matching info's path and name, otherwise inserts. basic selects
		// columns 0 to 3 and details selects columns 4 to 13.
		boolean bRet = false;
		if (context != null && info != null) {
			ContentResolver rs = context.getContentResolver();
			ContentValues values = new ContentValues();

			Cursor c = null;

			try {

				/** ---------- Basic Settings ---------- **/

				if (basic) {
					values.put(LOCAL_VIDEO_COLUMNS[0], info.getPath());
					values.put(LOCAL_VIDEO_COLUMNS[1], info.getName());
					values.put(LOCAL_VIDEO_COLUMNS[2], info.getSize());
					values.put(LOCAL_VIDEO_COLUMNS[3],
							info.getLastModifyTime());
				}

				/** ---------- Details Settings ---------- **/
				if (details) {
					values.put(LOCAL_VIDEO_COLUMNS[4], info.getVideoWidth());
					values.put(LOCAL_VIDEO_COLUMNS[5], info.getVideoHeight());
					values.put(LOCAL_VIDEO_COLUMNS[6], info.getDuration());
					values.put(LOCAL_VIDEO_COLUMNS[7], info.getLastPosition());
					// video code
					values.put(LOCAL_VIDEO_COLUMNS[8], info.getVideoCodec());
					values.put(LOCAL_VIDEO_COLUMNS[9], info.getVideoBitrate());
					values.put(LOCAL_VIDEO_COLUMNS[10],
							info.getVideoFramerate());
					values.put(LOCAL_VIDEO_COLUMNS[11], info.getAudioCodec());
					values.put(LOCAL_VIDEO_COLUMNS[12], info.getAudioChannles());
					values.put(LOCAL_VIDEO_COLUMNS[13],
							info.getAudioSampleRate());
				}

				// The lookup and the write are separate provider calls, so the method is synchronized:
				// the scan and the thumbnail worker would otherwise both insert a row for one video.
				// Every row sharing this path and name is updated.
				c = rs.query(UriDefine.LOCALVIDEO_CONTENT_URI, // for
																// query
						null, "path = ? AND name = ?", new String[] {
								info.getPath(), info.getName() }, null);

				if (c != null && c.moveToFirst()) { // founded !
					Log.i(TAG, "update: paht=" + info.getPath() + " name="
							+ info.getName());

					rs.update(UriDefine.LOCALVIDEO_CONTENT_URI, // for update
							values, "path = ? AND name = ?", new String[] {
									info.getPath(), info.getName() });

				} else { // not found , new

					Log.i(TAG, "insert: paht=" + info.getPath() + " name="
							+ info.getName());
					// A new row is keyed by path and name even when only the details are given.
					values.put(LOCAL_VIDEO_COLUMNS[0], info.getPath());
					values.put(LOCAL_VIDEO_COLUMNS[1], info.getName());

					rs.insert(UriDefine.LOCALVIDEO_CONTENT_URI, // for
																	// insert
							values);
				}

				// true only means no exception reached this method. The provider logs its own
				// failures and returns normally, so a failed write still yields true.
				bRet = true;
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				bRet = false;
			} finally {
				if (c != null) {
					c.close();
				}
			}

		}
		return bRet;
	}

	// @formatter:off
	/***
	 * 
	 * change the rename info
	 * 
	 * @param context
	 * @param path
	 * @param oldname
	 * @param newname
	 * @return true: OK !
	 * 
	 *         false: failed
	 */
	// @formatter:on
	public static boolean reNameVideo(Context context, String path,
			String oldname, String newname) {
		// Returns false without writing when no row has path and oldname. Only the name column
		// changes, so the row keeps its path.
		boolean bRet = false;

		if (context != null && path != null && oldname != null
				&& newname != null) {
			ContentResolver rs = context.getContentResolver();
			ContentValues values = new ContentValues();

			Cursor c = null;

			try {

				/** ---------- Basic Settings ---------- **/

				values.put(LOCAL_VIDEO_COLUMNS[1], newname);

				c = rs.query(UriDefine.LOCALVIDEO_CONTENT_URI, // for
						// query
						null, "path = ? AND name = ?", new String[] { path,
								oldname }, null);

				if (c != null && c.moveToFirst()) { // founded !

					rs.update(UriDefine.LOCALVIDEO_CONTENT_URI, // for update
							values, "path = ? AND name = ?", new String[] {
									path, oldname });

				} else { // not found
					bRet = false;
					return bRet;
				}

				bRet = true;
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				bRet = false;
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}

		return bRet;
	}

	// @formatter:off
	/***
	 * 
	 * update the position of this video
	 * 
	 * @param context
	 * @param path
	 * @param name
	 * @param lastPosition
	 * @return true: OK
	 *         false: failed
	 */
	// @formatter:on
	public static boolean updateVideoLastPostion(Context context, String path,
			String name, long lastPosition) {
		// Writes only lastPosition. Returns false when no row matches path and name, so it never
		// creates a row.
		boolean bRet = false;

		if (context != null && path != null && name != null) {
			ContentResolver rs = context.getContentResolver();
			ContentValues values = new ContentValues();

			Cursor c = null;

			try {

				/** ---------- Basic Settings ---------- **/

				values.put(LOCAL_VIDEO_COLUMNS[7], lastPosition);

				c = rs.query(UriDefine.LOCALVIDEO_CONTENT_URI, // for
						// query
						null, "path = ? AND name = ?", new String[] { path,
								name }, null);

				if (c != null && c.moveToFirst()) { // founded !

					rs.update(UriDefine.LOCALVIDEO_CONTENT_URI, // for update
							values, "path = ? AND name = ?", new String[] {
									path, name });

				} else { // not found
					bRet = false;
					return bRet;
				}

				bRet = true;
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				bRet = false;
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}

		return bRet;

	}

	public static VideoInfos queryVideoInfo(Context context, String path,
			String name) {
		VideoInfos info = null;
		if (context != null && path != null && name != null) {
			Log.i(TAG, "queryVideoInfo:" + path + "/" + name);
			ContentResolver rs = context.getContentResolver();
			Cursor c = null;

			try {
				c = rs.query(UriDefine.LOCALVIDEO_CONTENT_URI, // for
						// query
						null, "path = ? AND name = ?", new String[] { path,
								name }, null);

				// Requires exactly one matching row; zero or duplicate matches give null. path and
				// name are taken from the arguments, not from the cursor.
				if (c != null && c.getCount() == 1 && c.moveToFirst()) { // only
																			// 1
																			// one
					info = new VideoInfos();
					info.setPath(path);
					info.setName(name);
					// Columns are found by name, so cursor column order does not matter. The
					// indexes into LOCAL_VIDEO_COLUMNS must still agree with DBInfo.
					info.setSize(c.getLong(c.getColumnIndex(LOCAL_VIDEO_COLUMNS[2])));
					info.setLastModifyTime(c.getLong(c
							.getColumnIndex(LOCAL_VIDEO_COLUMNS[3])));
					info.setVideoWidth(c.getInt(c
							.getColumnIndex(LOCAL_VIDEO_COLUMNS[4])));
					info.setVideoHeight(c.getInt(c
							.getColumnIndex(LOCAL_VIDEO_COLUMNS[5])));
					info.setDuration(c.getLong(c.getColumnIndex(LOCAL_VIDEO_COLUMNS[6])));
					info.setLastPosition(c.getLong(c
							.getColumnIndex(LOCAL_VIDEO_COLUMNS[7])));
					info.setVideoCodec(c.getString(c
							.getColumnIndex(LOCAL_VIDEO_COLUMNS[8])));
					info.setVideoBitrate(c.getInt(c
							.getColumnIndex(LOCAL_VIDEO_COLUMNS[9])));
					info.setVideoFramerate(c.getInt(c
							.getColumnIndex(LOCAL_VIDEO_COLUMNS[10])));
					info.setAudioCodec(c.getString(c
							.getColumnIndex(LOCAL_VIDEO_COLUMNS[11])));
					info.setAudioChannles(c.getInt(c
							.getColumnIndex(LOCAL_VIDEO_COLUMNS[12])));
					info.setAudioSampleRate(c.getInt(c
							.getColumnIndex(LOCAL_VIDEO_COLUMNS[13])));
				} else { // not found
					info = null;
				}

			} catch (Exception e) {
				Log.e(TAG, e.toString());
			} finally {
				if (c != null) {
					c.close();
				}
			}
		} else {
			info = null;
		}

		return info;
	}

	// @formatter:off
	/*** 
	 * get all the local database video infos to fill the VideoData.java
	 * 
	 * @param context
	 * @return
	 */
	// @formatter:on
	public static VideoData getVideoDataFromDB(Context context) {
		// Returns null for a null context, a null cursor or any exception. An empty table gives a
		// VideoData with zero-length arrays.
		VideoData data = null;
		if (context == null) {
			data = null;

		} else {
			data = new VideoData();
			ArrayList<String> nameList = new ArrayList<String>();
			ArrayList<String> pathList = new ArrayList<String>();
			ArrayList<Long> sizeList = new ArrayList<Long>();
			ArrayList<Long> timeList = new ArrayList<Long>();
			ContentResolver rs = context.getContentResolver();

			Cursor cursor = null;

			try {
				cursor = rs.query(UriDefine.LOCALVIDEO_CONTENT_URI, // for
						// query
						null, null, null, null);
				if (cursor != null) {

					Log.i(TAG, "queryAllVideoInfo Count=" + cursor.getCount());

					// The four lists grow together, so entry i in each comes from the same row.
					// Order is whatever the query returns, since no sort order is given.
					while (cursor.moveToNext()) {
						String path = cursor.getString(cursor
								.getColumnIndex(LOCAL_VIDEO_COLUMNS[0]));
						String name = cursor.getString(cursor
								.getColumnIndex(LOCAL_VIDEO_COLUMNS[1]));

						long size = cursor.getLong(cursor
								.getColumnIndex(LOCAL_VIDEO_COLUMNS[2]));
						long time = cursor.getLong(cursor
								.getColumnIndex(LOCAL_VIDEO_COLUMNS[3]));
						nameList.add(name);
						pathList.add(path);
						timeList.add(time);
						sizeList.add(size);
						Log.i(TAG, "queryVideoInfo:path=" + path + " name="
								+ name);
					}

					int count = nameList.size();
					data.name = nameList.toArray(new String[count]);
					data.path = pathList.toArray(new String[count]);
					data.size = new long[count];
					data.time = new long[count];
					// Unboxes into primitive arrays of the same length, e.g. 3 rows give size and
					// time arrays of length 3.
					for (int i = 0; i < count; i++) {
						data.size[i] = sizeList.get(i);
						data.time[i] = timeList.get(i);
					}
				} else {
					data = null;
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				data = null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		}
		return data;
	}

	public static void removeVideoInfo(Context context, String path, String name) {
		if (context != null && path != null && name != null) {
			ContentResolver rs = context.getContentResolver();

			Cursor cursor = null;

			try {
				cursor = rs.query(UriDefine.LOCALVIDEO_CONTENT_URI, // for
						// query
						null, "path = ? AND name = ?", new String[] { path,
								name }, null);
				// Deletes every row matching path and name. Nothing is returned, so a missing row
				// or a failure goes unreported.
				if (cursor != null && cursor.moveToFirst()) {
					rs.delete(UriDefine.LOCALVIDEO_CONTENT_URI,
							"path = ? AND name = ?", new String[] { path, name });
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

}
