/*
 * Holds the constants shared by the database helper, the provider and its callers: file name and
 * schema version, the provider authority and its video URI, the table name, the match code and the
 * column layout.
 */
package com.dorritro.android.player.support.storage;

import android.net.Uri;

public class DBInfo {

	public static final String DATABASE_NAME = "PlayerXApp.db";
	public static final int DATABASE_VERSION = 1;
	public static final String CONTENT_AUTHORITY = "com.dorritro.android.player.vedioinfos";
	public static final String PATH = "video";
	public static final Uri BASE_CONTENT_URI = Uri.parse("content://"
			+ CONTENT_AUTHORITY);

	// table defines here
	public interface Tables {
		String LOCAL_VIDEO = "localvideo";
	}

	// item define here
	public static final int ITEM_ID_LOCALVIDEO = 0;

	public interface UriDefine {
		Uri LOCALVIDEO_CONTENT_URI = Uri.parse("content://"
				+ CONTENT_AUTHORITY + "/" + PATH);

	}

	/**
	 * Indexed in step with LOCAL_VIDEO_COLUMNS_TYPE; each type begins with a space because
	 * createTable joins name and type directly.
	 */
	public static final String[] LOCAL_VIDEO_COLUMNS = {
			// video details here
			"path", "name", "size", "time", "width", "height", "duration",
			"lastPosition",
			// video code details here
			"videoCodec", "bitrate", "framerate", "audioCodec", "channels",
			"sampleRate", };

	public static final String[] LOCAL_VIDEO_COLUMNS_TYPE = {
			// video details here
			" TEXT", " TEXT", " LONG", " LONG", " INTEGER", " INTEGER",
			" LONG", " LONG",
			// video code details here
			" TEXT", " INTEGER", " INTEGER", " TEXT", " INTEGER", " INTEGER", };

}
