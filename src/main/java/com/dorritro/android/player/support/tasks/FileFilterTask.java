/*
 * Filters a VideoData list on a background thread and reports the index of each entry that is a
 * video file in a chosen folder and exists on disk. An entry is kept when its folder path is a key
 * of the map given to the constructor and its file name has a "video/" MIME type. Each surviving
 * index is sent with publishProgress, so the callback's postTaskResult gets the indexes one at a
 * time on the UI thread. When the task finishes, the callback's requstparams is called whatever
 * the result.
 */
package com.dorritro.android.player.support.tasks;

import android.os.AsyncTask;

import com.dorritro.android.player.support.bean.VideoData;
import com.dorritro.android.player.support.common.FileUtil;
import com.dorritro.android.player.support.common.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class FileFilterTask extends AsyncTask<VideoData, Integer, Boolean> {

	static final String TAG = "<FileFilterTask>";
	private ITaskCallback<Integer, Integer> callback = null;
	private Map<String, String > map = null;
	public FileFilterTask(Map<String, String> map, ITaskCallback<Integer, Integer> c) {
		callback = c;
		this.map = map;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		if(callback != null) {
			callback.postTaskResult(progress[0]);
		}
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		Log.i(TAG, "onPostExecute()");
		if(callback != null) {
			callback.requstparams();
		}
	}

	@Override
	protected Boolean doInBackground(VideoData... values) {
		Log.i(TAG, "doInBackground()");
		
		// Only the first VideoData argument is filtered; the folder map comes from the
		// constructor.
		return fileFilter(values[0], map);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		Log.i(TAG, "onCancelled()");
	}
	
	private boolean fileFilter(VideoData indexData, Map<String, String> folderMap){
		
		long testStartTime = System.currentTimeMillis();
		
		if(indexData == null || indexData.length() <= 0 || folderMap == null) {
			return false;
		}
	
		ArrayList<String> urlArray = new ArrayList<String>();
		ArrayList<Integer> indexArray = new ArrayList<Integer>();
		
		String url;
		int total = indexData.length();
		
		/*compile full-path*/
		for(int i = 0; i < total; ++i) {
			// Only the map's keys are checked; its values are never read.
			if(!folderMap.containsKey(indexData.path[i])) {
				continue;
			}
			
			StringBuilder sUrl = new StringBuilder(String.valueOf(indexData.path[i]));
			sUrl.append(File.separator);
			sUrl.append(indexData.name[i]);
			
			url = sUrl.toString();
			
			if(url == null || url.length() == 0) {
				continue;
			}
			
			// The type is judged from the file name alone, so a file is not opened to decide
			// whether it is a video.
			String mimeType = FileUtil.mimeType(indexData.name[i]);
			if(mimeType == null || !mimeType.startsWith("video/")) {
				continue;
			}
			
			urlArray.add(url);
			indexArray.add(i);
		}
		
		if(urlArray == null || urlArray.size() == 0) {
			return false;
		}
		
		// iCounter walks urlArray and indexArray in step, so it must advance on both the
		// skipped-file path and the published path.
		int iCounter = 0;
		for(String file : urlArray) {
			File videoFile = new File(file);
			if(!videoFile.exists()) {
				iCounter++;
				continue;
			}
			
			publishProgress(indexArray.get(iCounter));	
			iCounter++;
		}
		
		Log.i(TAG, "File Filter successful. /use time=" + (System.currentTimeMillis() - testStartTime));
		
		// True when at least one candidate was collected, even if none of those files exist.
		return true;
	}

}
