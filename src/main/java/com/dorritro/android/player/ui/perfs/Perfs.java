/*
 * Keeps the player's settings in the app's default SharedPreferences, reading and writing each one
 * under a fixed key through static getters and setters. init must run before any other method,
 * since every accessor goes through mSharedPrefs, which stays null until then. Float window count,
 * list layout and play mode are stored as strings and parsed to int when read. Every setter
 * commits synchronously, and the generic accessors at the end reach any key by name.
 */
package com.dorritro.android.player.ui.perfs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Perfs {

	public static final int PREF_PLAY_MODE_FULL = 0;
	public static final int PREF_PLAY_MODE_FLOAT = 1;
	/**
	 * Upper limit on float windows, but getFloatWindowsNum does not clamp to it and returns the
	 * stored number unchanged.
	 */
	public static final int PREF_PLAY_MAX_FLOATWINDOWS_NUM = 4;

	public static final String PREF_DEFAULT_LAST_LOCAL_FILE_INDEX = "default_last_localfile_index";
	public static final String PREF_DEFAULT_VIDEOLIST_LAYOUT = "default_videolist_style";
	public static final String PREF_DEFAULT_START_PLAY_FROM = "default_play_from";
	public static final String PREF_DEFAULT_PLAY_MODE = "default_perfs_displaywindows_style";
	public static final String PREF_DEFAULT_END_ACTION = "default_play_end_action";
	public static final String PREF_DEFAULT_FLOAT_NUM = "default_perfs_floatwindows_number";
	public static final String PREF_DEFAULT_VOLUM = "default_volum";
	public static final String PREF_DEFAULT_PHOTO = "default_perfs_play_custom_photo";
	public static final String PREF_DEFAULT_LOCKMAIN_SCREEN = "default_lock_screen";
	public static final String PREF_DEFAULT_LOCKMEDIAPLAY_SCREEN = "default_lock_mediaplay_screen";
	public static final String PREF_DEFAULT_SEEKPERVIEW = "default_perfs_play_custom_close_seekperview";
	public static final String PREF_DEFAULT_BRINGHT = "default_bringht";
	

	/**
	 * Unlike the other keys, this one carries no "default_" prefix, so it names a different entry.
	 */
	public static final String PREF_DEFAULT_LASTTIME_SPACE = "lastTimeExitAvailableSpace";
	
	/**
	 * Held statically for the life of the process once init has set it.
	 */
	private static Context mContext = null;
	private static SharedPreferences mSharedPrefs = null;

	public static void init(Context context) {
		mContext = context;
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	}
	
	public static long getLastTimeExitAvailableSpace(){
		return mSharedPrefs.getLong(PREF_DEFAULT_LASTTIME_SPACE, 0);
	}
	
	public static void setLastTimeExitAvailableSpace(long valure){
		// commit writes on the calling thread before returning, so a get right after a set sees
		// the new value.
		mSharedPrefs.edit().putLong(PREF_DEFAULT_LASTTIME_SPACE, valure).commit();
	}
	
	public static int getLastLocalPlayIndex(){
		return mSharedPrefs.getInt(PREF_DEFAULT_LAST_LOCAL_FILE_INDEX, 0);
	}
	
	public static void setLastLocalPlayIndex(int valure){
		mSharedPrefs.edit().putInt(PREF_DEFAULT_LAST_LOCAL_FILE_INDEX, valure).commit();
	}

	public static String getStartPlayPosition() {
		// Returned as raw text, unparsed, so the caller converts it, for example "0" when nothing
		// is stored.
		return mSharedPrefs.getString(PREF_DEFAULT_START_PLAY_FROM, "0");
	}

	public static String getStopPlayAction() {
		return mSharedPrefs.getString(PREF_DEFAULT_END_ACTION, "1");
	}
	
	public static void setStopPlayAction(String action){
		mSharedPrefs.edit().putString(PREF_DEFAULT_END_ACTION, action).commit();
	}
	
	public static int getFloatWindowsNum(){
		// The stored string is parsed, so "2" gives 2, while non-numeric text throws
		// NumberFormatException.
		String number = mSharedPrefs.getString(PREF_DEFAULT_FLOAT_NUM, "1");
		return Integer.parseInt(number);
	}
	
	public static int getVideoListLayout(){
		String layout = mSharedPrefs.getString(PREF_DEFAULT_VIDEOLIST_LAYOUT, "0");
		return Integer.parseInt(layout);
	}

	public static int getPlayMode() {
		String mode = mSharedPrefs.getString(PREF_DEFAULT_PLAY_MODE,
				"0");
		return Integer.parseInt(mode);
	}
	
	public static void setPlayVolum(int volum){
		mSharedPrefs.edit().putInt(PREF_DEFAULT_VOLUM, volum).commit();
	}
	
	public static int getPlayVolum(){
		// Gives 40 until setPlayVolum has stored a value; brightness uses the same default.
		return mSharedPrefs.getInt(PREF_DEFAULT_VOLUM, 40);
	}
	
	public static void setPlayBringht(int bringth){
		mSharedPrefs.edit().putInt(PREF_DEFAULT_BRINGHT, bringth).commit();
	}
	
	public static int getPlayBringht(){
		return mSharedPrefs.getInt(PREF_DEFAULT_BRINGHT, 40);
	}
	

	public static boolean getLockPlaySceen(){
		return mSharedPrefs.getBoolean(PREF_DEFAULT_LOCKMEDIAPLAY_SCREEN, false);
	}
	
	public static void setLockPlaySceen(boolean lock){
		mSharedPrefs.edit().putBoolean(PREF_DEFAULT_LOCKMEDIAPLAY_SCREEN, lock).commit();
	}
	
	public static boolean getOpenPhoto(){
		// Defaults to true, unlike the other boolean settings, which default to false.
		return mSharedPrefs.getBoolean(PREF_DEFAULT_PHOTO, true);
	}
	
	public static boolean getOpenSeekPreview(){
		return mSharedPrefs.getBoolean(PREF_DEFAULT_SEEKPERVIEW, false);
	}
	
	/**
	 * The generic accessors take any key, and its stored type must match, since getInt on a value
	 * saved as a string throws ClassCastException.
	 */
	public static int getPersfsIntegerValure(String name,int defaultValure){
		return mSharedPrefs.getInt(name,defaultValure);
	}
	
	public static void setPersfsIntegerValure(String name,int valure){
		mSharedPrefs.edit().putInt(name, valure).commit();
	}
	
	public static boolean getPersfsBooleanValure(String name,boolean defaultValure){
		return mSharedPrefs.getBoolean(name,defaultValure);
	}
	
	public static void setPersfsBooleanValure(String name,boolean valure){
		mSharedPrefs.edit().putBoolean(name, valure).commit();
	}
	
	public static String getPersfsStringValure(String name,String defaultString){
		return mSharedPrefs.getString(name, defaultString);
	}
	
	public static void setPersfsStringValure(String name,String valure){
		mSharedPrefs.edit().putString(name, valure).commit();
	}
}
