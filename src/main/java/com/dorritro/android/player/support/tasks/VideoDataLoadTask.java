/*
 * Loads the video list in the background, either by rescanning the storage volumes or from the
 * database. It hands a non-null result to the callback's postTaskResult on the UI thread. The
 * choice compares the current free storage with the value saved by the previous run, and each run
 * saves the current value as the new baseline. Before a rescan, an empty publishProgress makes the
 * callback's requstparams run on the UI thread.
 */
package com.dorritro.android.player.support.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;

import com.dorritro.android.player.support.bean.VideoData;
import com.dorritro.android.player.support.common.DeviceUtil;
import com.dorritro.android.player.support.common.Log;
import com.dorritro.android.player.support.monitor.VideoDataLoader;
import com.dorritro.android.player.ui.perfs.Perfs;

import java.util.Stack;

public class VideoDataLoadTask extends AsyncTask<Handler, Void, VideoData>{

	private static final String TAG = "<VideoDataLoadTask>";
	/**
	 * 30 MB, in the KB that DeviceUtil.getAvailableStroageSize returns.
	 */
	private static final int MIN_SIZE_CHANGE_KB = (30 * 1024);
	/**
	 * Static, so all instances share it. setSreachDisk(true) forces the next run to rescan, but
	 * each constructor resets it to false, so it must be set after the task is built.
	 */
	private static boolean mSreachDisk = false;

	private ITaskCallback<Stack<String>, VideoData> callback = null;
	private Context context = null;
	
	private Handler mHandler = null;
	private long mTestStartTime;
	
	public VideoDataLoadTask(Context c, ITaskCallback<Stack<String>, VideoData> cb) {
		callback = cb;
		context = c;
		mSreachDisk = false;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Void... progress) {
		if(callback != null) {
			callback.requstparams();
		}
	}
	
	@Override
	protected void onPostExecute(VideoData result) {
		Log.w(TAG, "load VideoData /use time=" + (System.currentTimeMillis() - mTestStartTime));
		if(callback != null && result != null) {
			callback.postTaskResult(result);
		}
	}

	@Override
	protected VideoData doInBackground(Handler... values) {
		Log.i(TAG, "doInBackground()");
		
		mHandler = values[0];
		mTestStartTime = System.currentTimeMillis();
		
		VideoData result = null;
		
		long mLastTimeExitAvailableSpace = Perfs.getLastTimeExitAvailableSpace();
		long mCurrentAvailableSpace = DeviceUtil.getAvailableStroageSize(context);
		// The new value is saved before the decision, so the next run compares against it. For
		// example, 500000 then 460000 differ by 40000, which is at least 30720, so a rescan runs.
		Perfs.setLastTimeExitAvailableSpace(mCurrentAvailableSpace);
		
		Log.i(TAG, "LastTimeExitAvailableSpace:" + mLastTimeExitAvailableSpace + " CurrentAvailableSpace:" + mCurrentAvailableSpace);
		// A rescan happens when it is forced, or when free space changed by at least 30 MB in
		// either direction. Otherwise data comes from the DB.
		if(mSreachDisk || Math.abs(mCurrentAvailableSpace - mLastTimeExitAvailableSpace) >= MIN_SIZE_CHANGE_KB) {	
			
			// Carries no values; it only makes onProgressUpdate call requstparams on the UI thread
			// before the scan starts.
			publishProgress();
			
			Log.i(TAG, "Need ReScan SDCard find video File..");
			Stack<String> stack = DeviceUtil.getVolumePaths(context);	
			// The black-folder list is set up from the external storage root before the volumes
			// are scanned.
			VideoDataLoader.getInstance(context).initBlackFolderList(Environment.getExternalStorageDirectory().getPath());			
			result = VideoDataLoader.getInstance(context).loadVideoDataFromSreachDisk(stack, mHandler);
		}else {
			Log.i(TAG, "Not Need ReScan SDCard to find video File,load data from DB.");
			
			result = VideoDataLoader.getInstance(context).loadVideoDataFromDB();
		}
		return result;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		Log.i(TAG, "onCancelled()....");
	}

	
	public static void setSreachDisk(boolean b) {
		mSreachDisk = b;
	}

}
