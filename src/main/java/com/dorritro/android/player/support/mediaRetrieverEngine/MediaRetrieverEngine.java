package com.dorritro.android.player.support.mediaRetrieverEngine;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.dorritro.android.player.support.common.Log;

import java.io.IOException;

/**
 * One retriever over two engines: type 1 is Android's MediaMetadataRetriever, type 2 (any other
 * value) is FFMpegRetriever. Metadata codes and units are FFMpegRetriever's for both types, so a
 * duration is always in microseconds and frame times are microseconds.
 */
public class MediaRetrieverEngine {
	private final static String TAG = "<MediaRetrieverEngine>";
	private int mEngineType = 1;
	private boolean mIsPhotoImage = false;
	private MediaMetadataRetriever mMediaMetadataRetriever = null;
	private FFMpegRetriever mFFMpegRetriever = null;

	public MediaRetrieverEngine(int type) {
		mEngineType = type;
		if (mEngineType == 1) {
			mMediaMetadataRetriever = new MediaMetadataRetriever();
		} else {
			mFFMpegRetriever = new FFMpegRetriever();
		}
	}

	/**
	 * A source that cannot be opened throws IllegalArgumentException.
	 */
	public void setDataSource(String path)
			throws IllegalArgumentException, IllegalStateException, IOException {
		Log.i(TAG, "setDataSource type:" + mEngineType + " " + path);
		if (mEngineType == 1) {
			mMediaMetadataRetriever.setDataSource(path);
		} else {
			mFFMpegRetriever.setDataSource(path);
		}
	}

	/**
	 * In photo mode a frame is taken at the asked time itself; otherwise at the key frame before
	 * it, which is faster.
	 */
	public void setPhotoImageMode(boolean isPhotoImage) throws IllegalStateException {
		mIsPhotoImage = isPhotoImage;
		if (mEngineType != 1) {
			mFFMpegRetriever.setPhotoImageMode(isPhotoImage);
		}
	}

	/**
	 * Takes FFMpegRetriever's codes. Type 1 answers 9 (duration, turned from milliseconds into
	 * microseconds), 19 (height), 20 (width) and 26 (bit rate, turned into kbit/s); any other code
	 * gives null.
	 */
	public String extractMetadata(int type) throws IllegalStateException {
		if (mEngineType != 1) {
			return mFFMpegRetriever.extractMetadata(type);
		}
		String reslute = null;
		switch (type) {
		case 9: {
			String durationMs = mMediaMetadataRetriever.extractMetadata(
					MediaMetadataRetriever.METADATA_KEY_DURATION);
			try {
				reslute = String.valueOf(Long.parseLong(durationMs) * 1000);
			} catch (NumberFormatException e) {
				reslute = null;
			}
		}
			break;
		case 19:
			reslute = mMediaMetadataRetriever.extractMetadata(
					MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			break;
		case 20:
			reslute = mMediaMetadataRetriever.extractMetadata(
					MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			break;
		case 26: {
			String bitRate = mMediaMetadataRetriever.extractMetadata(
					MediaMetadataRetriever.METADATA_KEY_BITRATE);
			try {
				reslute = String.valueOf(Long.parseLong(bitRate) / 1000);
			} catch (NumberFormatException e) {
				reslute = null;
			}
		}
			break;
		default:
			reslute = null;
			break;
		}
		Log.i(TAG, "get extractMetadata type:" + type + " " + reslute);
		return reslute;
	}

	/**
	 * Fills pBitmapData with the frame at timeUs, scaled to width x height, as ARGB ints for
	 * Bitmap.setPixels. Returns 0 on success and anything else on failure.
	 */
	public int getFrameAtTime(int[] pBitmapData, int width, int height, long timeUs)
			throws IllegalStateException, IllegalArgumentException, IOException {
		if (mEngineType != 1) {
			return mFFMpegRetriever.getFrameAtTime(pBitmapData, width, height, timeUs);
		}
		Bitmap frame = mMediaMetadataRetriever.getFrameAtTime(timeUs, mIsPhotoImage
				? MediaMetadataRetriever.OPTION_CLOSEST : MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
		if (frame == null) {
			return -1;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(frame, width, height, true);
		scaled.getPixels(pBitmapData, 0, width, 0, 0, width, height);
		if (scaled != frame) {
			scaled.recycle();
		}
		frame.recycle();
		return 0;
	}

	/**
	 * The frame at timeUs at the video's own size, or null. The option (a MediaMetadataRetriever
	 * OPTION_ value) applies to type 1 only; type 2 follows the photo image mode.
	 */
	public Bitmap getFrameAtTime(long timeUs, int option) {
		if (mEngineType == 1) {
			return mMediaMetadataRetriever.getFrameAtTime(timeUs, option);
		}
		int width = mFFMpegRetriever.native_getVideoWidth();
		int height = mFFMpegRetriever.native_getVideoHeight();
		if (width <= 0 || height <= 0) {
			return null;
		}
		int[] pBitmapData = new int[width * height];
		try {
			if (mFFMpegRetriever.getFrameAtTime(pBitmapData, width, height, timeUs) != 0) {
				return null;
			}
		} catch (IOException e) {
			Log.e(TAG, "getFrameAtTime " + e.getMessage());
			return null;
		}
		return Bitmap.createBitmap(pBitmapData, width, height, Bitmap.Config.ARGB_8888);
	}

	public void release() {
		if (mEngineType == 1) {
			try {
				mMediaMetadataRetriever.release();
			} catch (IOException e) {
				Log.e(TAG, "release " + e.getMessage());
			}
		} else {
			mFFMpegRetriever.release();
		}
	}
}
