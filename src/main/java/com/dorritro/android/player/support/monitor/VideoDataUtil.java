/*
 * Holds one VideoData and a Context in static fields and gives per-index access to them. Name,
 * path, size and time come from the in-memory arrays. Height, width, duration and resume position
 * are looked up in the database by the entry's folder and name. setVideoData must be called before
 * the index-based methods, and an index refers to the data set last.
 */
package com.dorritro.android.player.support.monitor;

import android.content.Context;

import com.dorritro.android.player.support.bean.VideoData;
import com.dorritro.android.player.support.bean.VideoInfos;
import com.dorritro.android.player.support.common.FileUtil;
import com.dorritro.android.player.support.common.Log;
import com.dorritro.android.player.support.storage.DBUtils;

import java.io.File;

public class VideoDataUtil {
    
    private static final String TAG = "<VideoDataUtil>";
    private static VideoData mVideoData;
    private static Context mContext;
	
	public static void setVideoData(VideoData data, Context context) {
		mVideoData = data;
        mContext = context;
	}
	
	/************************************get file attributes****************************************/
	
	public static String getFileName(int index) {
		return mVideoData.name[index];
	}
	
	
	/**
	 * 删除一个文件
	 */    
	public static boolean delete(int index, boolean needUpdataIndexData) {
    	// Deletes the file on disk, then nulls its name and path but keeps the slot, so the array
    	// length and all other indexes stay unchanged. When deletion fails it returns false and
    	// leaves the data as it is.
    	boolean result = false;
    	File file = new File(mVideoData.path[index], mVideoData.name[index]);
    	result = file.delete();
    	if (result) {
    		try {
                mVideoData.name[index] = null;
                mVideoData.path[index] = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
    	}
		return result;
	}
	
	/*
     * 设置视频文件的名称
     */
    public static void setFileName(String str, int index) {
        Log.i(TAG, "old:" + mVideoData.name[index] + " To new:" + str + " " + index);
        try {
            // Only the in-memory name changes; the file on disk is not renamed, and later database
            // lookups for this index use the new name.
            mVideoData.name[index] = str;

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

    }
    
	
	public static String getFilePath(int index) {
		return mVideoData.path[index];
	}


	public static long getFileLastModifyTime(int index) {
		return mVideoData.time[index];
	}

	public static long getFileSize(int index) {
		return mVideoData.size[index];
	}


	/*
     * 获取视频的格式，目前始终返回空字符串
     */
	public static String getFileformat(int index) {
		String videoName = getFileName(index);
		FileUtil.extension(videoName);
		return "";
	}
	
	
	public static int getVideoHeight(int index) {
	    // Each call runs a fresh database query keyed by folder and file name; -1 means no stored
	    // record, and the width and duration getters below follow the same pattern.
	    VideoInfos videoInfos = DBUtils.queryVideoInfo(mContext, mVideoData.path[index], mVideoData.name[index]);
        if (videoInfos != null) {
            return videoInfos.getVideoHeight();
        }
		return -1;
	}


	public static int getVideoWidth(int index) {
	    VideoInfos videoInfos = DBUtils.queryVideoInfo(mContext, mVideoData.path[index], mVideoData.name[index]);
        if (videoInfos != null) {
            return videoInfos.getVideoWidth();
        }
        return -1;
	}


	public static long getDuration(int index) {
	    VideoInfos videoInfos = DBUtils.queryVideoInfo(mContext, mVideoData.path[index], mVideoData.name[index]);
        if (videoInfos != null) {
            return videoInfos.getDuration();
        }
        return -1;
	}

	/**
	 * Looks up by a File directly, so it does not use the stored VideoData but still needs the
	 * Context from setVideoData.
	 */
	public static VideoInfos getVideoInfo(File file) {
		return DBUtils.queryVideoInfo(mContext, file.getParent(), file.getName());
	}


	/*
     * 获取视频的上次播放停止点
     */
	public static long getLastPosition(int index){
        VideoInfos videoInfos = DBUtils.queryVideoInfo(mContext, mVideoData.path[index], mVideoData.name[index]);
        // Defaults to 0, and a negative stored value is clamped to 0, so callers always get a
        // non-negative position.
        long lastPosition = 0;
        if (videoInfos != null) {
            lastPosition = videoInfos.getLastPosition();
            if (lastPosition < 0){
                lastPosition = 0;
            }
        }
        return lastPosition;
    }

    /*
     * 设置视频的上次播放停止点
     */
    public static void setLastPosition(int index, long lastPosiotion){
        // Negative positions are ignored and leave the stored value unchanged.
        if (lastPosiotion >= 0) {
            DBUtils.updateVideoLastPostion(mContext, mVideoData.path[index], mVideoData.name[index], lastPosiotion);
        }
    }
    
    
}
