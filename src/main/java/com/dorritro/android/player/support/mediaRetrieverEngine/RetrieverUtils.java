/*
 * Builds a VideoInfos record for a media file. File-system facts (parent path, name, size and
 * last-modified time) are filled first. Then a MediaRetrieverEngine opened on the path supplies
 * stream metadata, a thumbnail or both, as chosen by the mode bit flags. Each metadata value is
 * parsed and range-checked on its own, so one bad value leaves only that field unset. Any
 * exception during retrieval is logged and swallowed, so the caller gets back the fields filled up
 * to that point; the engine is released in finally.
 */
package com.dorritro.android.player.support.mediaRetrieverEngine;

import android.graphics.Bitmap;

import com.dorritro.android.player.support.bean.Constants;
import com.dorritro.android.player.support.bean.VideoInfos;
import com.dorritro.android.player.support.common.Log;

import java.io.File;

public class RetrieverUtils {
	private final static String TAG = "<RetrieverUtils>";
	
	/**
	 * Bit flags tested with &: MODE_GET_ALL is 0x1 | 0x2, so it runs both the metadata step and
	 * the frame step.
	 */
	public static final int MODE_GET_METADATA_ONLY = 0x1;
	public static final int MODE_CAPTURE_FRAME_ONLY = 0x2;
	public static final int MODE_GET_ALL = 0x3;

	/**
	 * build Model...model mean Bean
	 * @param filePath
	 * @param mode
	 * @return the model, or null if the file does not exist
	 */
	public static VideoInfos loadMediaModelFFMpeg(String filePath, int mode) {
		VideoInfos videoInfos=null;
		MediaRetrieverEngine mMediaRetrieverEngine=null;
		Log.i(TAG, "loadMediaModelFFMpeg(), mode = " + mode);
		File file=new File(filePath);
		if (file.exists()) {
			videoInfos = new VideoInfos();
			videoInfos.setPath(file.getParent());
			videoInfos.setName(file.getName());
			videoInfos.setSize(file.length());
			videoInfos.setLastModifyTime(file.lastModified());
			try {
				mMediaRetrieverEngine=new MediaRetrieverEngine(2);
				mMediaRetrieverEngine.setPhotoImageMode(false);
				mMediaRetrieverEngine.setDataSource(filePath);
				if((mode&MODE_GET_METADATA_ONLY)>0){
					String codecname = mMediaRetrieverEngine.extractMetadata(25);
					if (codecname != null && codecname.trim().length() != 0) {
					    videoInfos.setVideoCodec(codecname);
					} else {
					    Log.w(TAG, "getCodecName(): invalid");
					}
				
					// A value that is missing or not numeric reads as -1: that field is logged as
					// invalid and left unset, and the fields after it are still read.
					int videoWidth = (int) parseMetadata(mMediaRetrieverEngine.extractMetadata(20));
					if (videoWidth >= 0) {
					    videoInfos.setVideoWidth(videoWidth);
					} else {
					    Log.w(TAG, "getVideoWidth(): invalid");
					}
				
					int videoHeight = (int) parseMetadata(mMediaRetrieverEngine.extractMetadata(19));
					if (videoHeight >= 0) {
					    videoInfos.setVideoHeight(videoHeight);
					} else {
					    Log.w(TAG, "getVideoHeight(): invalid");
					}
				
					long duration = parseMetadata(mMediaRetrieverEngine.extractMetadata(9));
					if (duration >= 0) {
					    videoInfos.setDuration(duration);
					} else {
					    Log.w(TAG, "getDuration(): invalid");
					}
				
					int bitRate = (int) parseMetadata(mMediaRetrieverEngine.extractMetadata(26));
					if (bitRate >= 0) {
					    videoInfos.setVideoBitrate(bitRate);
					} else {
					    Log.w(TAG, "getBitRate(): invalid");
					}
				
					int frameRate = (int) parseMetadata(mMediaRetrieverEngine.extractMetadata(31));
					// Only frame rates from 0 to 39 are stored; 40 and above are logged as
					// invalid.
					if (frameRate >= 0 && frameRate < 40) {
					    videoInfos.setVideoFramerate(frameRate);
					} else {
					    Log.w(TAG, "getFrameRate(): invalid");
					}
					String audioCodecname = mMediaRetrieverEngine.extractMetadata(28);
					if (audioCodecname != null && audioCodecname.trim().length() != 0) {
					    videoInfos.setAudioCodec(audioCodecname);
					} else {
					    Log.w(TAG, "getAudioCodecName(): invalid");
					}

					int audioChannels = (int) parseMetadata(mMediaRetrieverEngine.extractMetadata(29));
					// Only channel counts from 1 to 10 are stored, so 0 is rejected here, unlike
					// the other numeric fields.
					if (audioChannels >= 1 && audioChannels < 11) {
					    videoInfos.setAudioChannles(audioChannels);
					} else {
					    Log.w(TAG, "getAudioChannels(): invalid");
					}

					int audioSampleRate = (int) parseMetadata(mMediaRetrieverEngine.extractMetadata(30));
					// 96000 itself is accepted; anything above it is logged as invalid.
					if (audioSampleRate >= 0 && audioSampleRate <= 96000) {
					    videoInfos.setAudioSampleRate(audioSampleRate);						    
					} else {
					    Log.w(TAG, "getAudioSampleRate(): invalid");
					}
					Log.i(TAG, "loadMediaModelFFMpeg() MODE_GET_METADATA_ONLY OK");
				}
				
				Bitmap  bitmap = Bitmap.createBitmap(Constants.defaultThumbWidth,Constants.defaultThumbHeight,Bitmap.Config.ARGB_8888); 
				// The array holds width*height pixels plus 10 spare ints; setPixels below reads
				// only width*height of them, with a row stride of the bitmap width.
				int[]pBitmapBuffer=new int [Constants.defaultThumbWidth*Constants.defaultThumbHeight+10];
				if((mode&MODE_CAPTURE_FRAME_ONLY)>0){
					long lSeek = 0;
					// Duration comes from the metadata step, so with MODE_CAPTURE_FRAME_ONLY alone
					// it is whatever VideoInfos holds before any setDuration call.
					long duration = videoInfos.getDuration();
					if (duration > 0) {
						// The seek aims at 1000000 but is capped at 95% of the duration. For
						// example, a duration of 800000 gives a seek of 760000, while a duration
						// of 5000000 keeps 1000000.
						lSeek =  1000 * 1000;
						if (lSeek > (long) (duration * 0.95)) {
							lSeek = (long) (duration * 0.95);
						}
					} else {
						lSeek = 0 * 1000;
					}
					Log.i(TAG,"FFmpeg try to getFrameAtTime  at "+lSeek);
					// A return of 0 counts as success; any other value stores a null bitmap
					// instead.
					if(mMediaRetrieverEngine.getFrameAtTime(pBitmapBuffer,Constants.defaultThumbWidth, Constants.defaultThumbHeight, lSeek)==0){
						Log.i(TAG,"loadMediaModelFFMpeg() CAPTURE_FRAME OK");
						bitmap.setPixels(pBitmapBuffer, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(),bitmap.getHeight());
						videoInfos.setBitmap(bitmap);
					}else{
						Log.w(TAG, "loadMediaModelFFMpeg() CAPTURE_FRAME Fail");
						videoInfos.setBitmap(null);
					}						
				}
			} catch (IllegalStateException e) {
				Log.e(TAG, " bitmap is not mutable :" + e.getMessage());
			} catch (IllegalArgumentException e) {
				Log.e(TAG,"if x, y, width, height are outside of the bitmap's bounds:"+ e.getMessage());
			} catch (ArrayIndexOutOfBoundsException e) {
				Log.e(TAG,"ArrayIndexOutOfBoundsException:" + e.getMessage());
			} catch (NoSuchMethodError e) {
				Log.e(TAG,"NoSuchMethodError:" + e.getMessage());
			} catch (Exception ex) {
				Log.e(TAG,"Exception:" + ex.getMessage());
			} finally {
				Log.i(TAG, "ffmpeg_media.release()");
				mMediaRetrieverEngine.release();
			}
		} else {
			Log.i(TAG, "loadMediaModelFFMpeg() failed: file not exists");
		}
		return videoInfos;
	}

	/**
	 * Long.parseLong throws NumberFormatException for null as well as for empty or non-numeric
	 * text, so every one of these cases maps to -1.
	 */
	private static long parseMetadata(String value) {
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
