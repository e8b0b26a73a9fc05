/*
 * Grabs one frame from a video file on a background thread and posts it as a Bitmap to the given
 * Handler. The constructor fixes the target size and the frame time, converting the millisecond
 * argument to microseconds. doInBackground opens values[0] with a MediaRetrieverEngine, reads the
 * pixels into an int array and copies them into an RGB_565 bitmap; any failure yields null.
 * onPostExecute then posts MSG_SNAPSHOT_OK with that bitmap, or null, as the message obj.
 * mGetingSnapshot is true while a grab is running.
 */
package com.dorritro.android.player.ui.console;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.dorritro.android.player.support.common.Log;
import com.dorritro.android.player.support.mediaRetrieverEngine.MediaRetrieverEngine;

import java.io.IOException;

public class FloatSnapshotAsyncTask extends AsyncTask<String, Void, Bitmap> {

	// message
	private static final int MSG_SNAPSHOT_OK = 112;

	static final String TAG = "<FloatSnapshotAsyncTask>";
	/**
	 * Volatile because doInBackground sets it on a worker thread, while onPostExecute and
	 * onCancelled clear it on the UI thread.
	 */
	private volatile boolean mGetingSnapshot = false;
	private Handler mHandler;

	private long mSeekTime = 0L;
	private int mSeekWidth = 0;
	private int mSeekHeight = 0;

	public FloatSnapshotAsyncTask(Handler handler, int snapshotWidth, int snapshotHeight, long timeMs) {
		mHandler = handler;
		// Scaled by 1000, so 1500 ms becomes 1500000 microseconds.
		mSeekTime = (timeMs * 1000);
		mSeekWidth = snapshotWidth;
		mSeekHeight = snapshotHeight;
		mGetingSnapshot = false;
	}

	public boolean getingSnapshot() {
		return mGetingSnapshot;
	}

	protected void onPostExecute(Bitmap result) {
		Log.i(TAG, "onPostExecute()");
		mGetingSnapshot = false;
		// Sent even when result is null, so the receiver must handle a missing bitmap.
		sendHandlerMessage(MSG_SNAPSHOT_OK, 0, 0, result);
	}

	@Override
	protected Bitmap doInBackground(String... values) {
		Log.i(TAG, "doInBackground()");

		mGetingSnapshot = true;
		int result = 0;
		Bitmap mBitmap = null;
		String filePath = values[0];
		MediaRetrieverEngine mMediaRetrieverEngine = new MediaRetrieverEngine(2);
		try {
			mMediaRetrieverEngine.setDataSource(filePath);

			if (result == 0) {
				mBitmap = Bitmap.createBitmap(mSeekWidth, mSeekHeight, Bitmap.Config.RGB_565);
			}

			mMediaRetrieverEngine.setPhotoImageMode(true);

			// Preset to failure, so if getFrameAtTime throws, the finally block below still
			// discards the bitmap.
			result = -1;
			try {
				int[] rawImage = new int[(mSeekWidth * mSeekHeight) + 10];
				result = mMediaRetrieverEngine.getFrameAtTime(rawImage, mSeekWidth, mSeekHeight, mSeekTime);
				if (result == 0) {
					// A stride of mSeekWidth means the array is read as rows of mSeekWidth pixels,
					// starting at index 0.
					mBitmap.setPixels(rawImage, 0, mSeekWidth, 0, 0, mSeekWidth, mSeekHeight);
				}

			} catch (IllegalStateException e) {
				result = -1;
			} catch (RuntimeException e) {
				result = -1;
			} catch (IOException e) {
				result = -1;
			} finally {
				Log.i(TAG, "getFrameAtTime() result=" + result);
				// Any nonzero result returns null instead of a blank bitmap.
				if (result != 0) {
					mBitmap = null;
				}
			}
		} catch (IllegalArgumentException ex) {
			mBitmap = null;
		} catch (IOException ex) {
			mBitmap = null;
		} catch (RuntimeException ex) {
			mBitmap = null;
		} finally {
			// Release runs on success and on failure, and a failure here cannot replace the
			// returned bitmap.
			try {
				mMediaRetrieverEngine.release();
			} catch (RuntimeException ex) {
				// Ignore failures while cleaning up.
			}
		}
		return mBitmap;
	}

	/**
	 * AsyncTask skips onPostExecute after a cancel, so no message is sent and only the flag is
	 * cleared here.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		Log.i(TAG, "onCancelled()/ FloatSnapshotAsyncTask....");
		mGetingSnapshot = false;
	}

	private void sendHandlerMessage(int what, int arg1, int arg2, Object obj) {
		if (mHandler != null) {
			Message msg = Message.obtain();
			msg.what = what;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			msg.obj = obj;
			mHandler.sendMessage(msg);
		}
	}
}
