package com.dorritro.android.player.support.mediaPlayerEngine;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import com.dorritro.android.player.support.common.Log;

import java.io.IOException;

/**
 * One player over two engines: type 1 is Android's MediaPlayer, type 2 (any other value) is the
 * ffmpeg engine in the native library that LoadLibs loads, with an AudioThread for its sound.
 * Times are milliseconds. Listeners get this engine as their first argument and are called on
 * the Looper of the thread that made the engine, or the main Looper if that thread has none.
 */
public class MediaPlayerEngine {
	private final static String TAG = "<MediaPlayerEngine>";

	/**
	 * The event codes of the ffmpeg type, as android.media.MediaPlayer numbers them.
	 */
	private static final int MEDIA_PREPARED = 1;
	private static final int MEDIA_PLAYBACK_COMPLETE = 2;
	private static final int MEDIA_SEEK_COMPLETE = 4;
	private static final int MEDIA_SET_VIDEO_SIZE = 5;
	private static final int MEDIA_ERROR = 100;
	private static final int MEDIA_ERROR_UNKNOWN = 1;
	/**
	 * The error extra for a source the ffmpeg type cannot open.
	 */
	private static final int MEDIA_ERROR_URL_RESOURCE_NOT_AVAILABLE = 102;

	private int mNativeContext; // accessed by native methods
	private int mEngineType = 1;
	private MediaPlayer mMediaPlayer = null;
	private String mPath = null;
	private boolean mIsNetFile = false;
	private AudioThread mAudioThread = null;
	private CompletionThread mCompletionThread = null;
	private Handler mEventHandler = null;

	private OnBufferingUpdateListener mOnBufferingUpdateListener = null;
	private OnCompletionListener mOnCompletionListener = null;
	private OnErrorListener mOnErrorListener = null;
	private OnInfoListener mOnInfoListener = null;
	private OnPreparedListener mOnPreparedListener = null;
	private OnSeekCompleteListener mOnSeekCompleteListener = null;
	private OnVideoSizeChangedListener mOnVideoSizeChangedListener = null;

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayerEngine mp, int percent);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayerEngine mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayerEngine mp, int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayerEngine mp, int what, int extra);
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayerEngine mp);
	}

	public interface OnSeekCompleteListener {
		void onSeekComplete(MediaPlayerEngine mp);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(MediaPlayerEngine mp, int width, int height);
	}

	public MediaPlayerEngine(int type) {
		mEngineType = type;
		Log.i(TAG, "new MediaPlayerEngine type:" + type);
		if (mEngineType == 1) {
			AndroidListener listener = new AndroidListener();
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnBufferingUpdateListener(listener);
			mMediaPlayer.setOnCompletionListener(listener);
			mMediaPlayer.setOnErrorListener(listener);
			mMediaPlayer.setOnInfoListener(listener);
			mMediaPlayer.setOnPreparedListener(listener);
			mMediaPlayer.setOnSeekCompleteListener(listener);
			mMediaPlayer.setOnVideoSizeChangedListener(listener);
		} else {
			Looper looper = Looper.myLooper();
			if (looper == null) {
				looper = Looper.getMainLooper();
			}
			mEventHandler = new Handler(looper) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case MEDIA_PREPARED:
						if (mOnPreparedListener != null) {
							mOnPreparedListener.onPrepared(MediaPlayerEngine.this);
						}
						break;
					case MEDIA_SET_VIDEO_SIZE:
						if (mOnVideoSizeChangedListener != null) {
							mOnVideoSizeChangedListener.onVideoSizeChanged(MediaPlayerEngine.this,
									msg.arg1, msg.arg2);
						}
						break;
					case MEDIA_SEEK_COMPLETE:
						if (mOnSeekCompleteListener != null) {
							mOnSeekCompleteListener.onSeekComplete(MediaPlayerEngine.this);
						}
						break;
					case MEDIA_PLAYBACK_COMPLETE:
						if (mAudioThread != null) {
							mAudioThread.Pause();
						}
						if (mOnCompletionListener != null) {
							mOnCompletionListener.onCompletion(MediaPlayerEngine.this);
						}
						break;
					// As with android.media.MediaPlayer, an error its listener does not handle
					// ends playback with a completion.
					case MEDIA_ERROR: {
						boolean handled = false;
						if (mOnErrorListener != null) {
							handled = mOnErrorListener.onError(MediaPlayerEngine.this, msg.arg1, msg.arg2);
						}
						if (!handled && mOnCompletionListener != null) {
							mOnCompletionListener.onCompletion(MediaPlayerEngine.this);
						}
					}
						break;
					default:
						Log.e(TAG, "Unknown message type " + msg.what);
						break;
					}
				}
			};
			native_setup();
		}
	}

	/**
	 * Type 1 throws where android.media.MediaPlayer.setDataSource throws. Type 2 only keeps the
	 * path: a source it cannot open is reported by prepare() through the OnErrorListener.
	 */
	public void setDataSource(Context context, String path)
			throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
		Log.i(TAG, "setDataSource " + path);
		if (mEngineType == 1) {
			if (mMediaPlayer != null) {
				mMediaPlayer.setDataSource(path);
			}
		} else {
			mPath = path;
		}
	}

	/**
	 * A network source is prepared asynchronously by type 1, so that prepare() does not block.
	 */
	public void setNetFile(boolean isNetFile) {
		mIsNetFile = isNetFile;
	}

	public void setCPUParameter(int cpuParameter, int cpuValue) {
		Log.i(TAG, "setCPUParameter " + cpuParameter + " " + cpuValue);
	}

	/**
	 * Type 2 draws no frames, so it does not use the holder.
	 */
	public void setDisplay(SurfaceHolder sh) {
		if (mEngineType == 1 && mMediaPlayer != null) {
			mMediaPlayer.setDisplay(sh);
		}
	}

	/**
	 * Type 1 prepares as android.media.MediaPlayer does (asynchronously for a network source) and
	 * throws where it throws. Type 2 opens the source here and posts OnVideoSizeChanged and
	 * OnPrepared, or OnError(MEDIA_ERROR_UNKNOWN, 102) when the source cannot be opened.
	 */
	public void prepare() throws IOException, IllegalStateException {
		if (mEngineType == 1) {
			if (mMediaPlayer == null) {
				return;
			}
			if (mIsNetFile) {
				mMediaPlayer.prepareAsync();
			} else {
				mMediaPlayer.prepare();
			}
			return;
		}
		if (mNativeContext == 0) {
			return;
		}
		if (native_prepare(mPath) != 0) {
			Log.e(TAG, "prepare: cannot open " + mPath);
			mEventHandler.sendMessage(mEventHandler.obtainMessage(MEDIA_ERROR,
					MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_URL_RESOURCE_NOT_AVAILABLE));
			return;
		}
		Log.i(TAG, "prepared duration:" + native_getDuration() + " size:" + native_getVideoWidth()
				+ "x" + native_getVideoHeight());
		mEventHandler.sendMessage(mEventHandler.obtainMessage(MEDIA_SET_VIDEO_SIZE,
				native_getVideoWidth(), native_getVideoHeight()));
		mEventHandler.sendEmptyMessage(MEDIA_PREPARED);
	}

	public void start() throws IllegalStateException {
		if (mEngineType == 1) {
			if (mMediaPlayer != null) {
				mMediaPlayer.start();
			}
			return;
		}
		if (mNativeContext == 0) {
			return;
		}
		native_start();
		if (mCompletionThread == null) {
			mCompletionThread = new CompletionThread();
			mCompletionThread.start();
		}
		if (mAudioThread == null) {
			mAudioThread = new AudioThread(this);
			mAudioThread.start();
		}
		mAudioThread.Start();
	}

	public void pause() throws IllegalStateException {
		if (mEngineType == 1) {
			if (mMediaPlayer != null) {
				mMediaPlayer.pause();
			}
			return;
		}
		native_pause();
		if (mAudioThread != null) {
			mAudioThread.Pause();
		}
	}

	public void stop() throws IllegalStateException {
		if (mEngineType == 1) {
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
			}
			return;
		}
		native_pause();
		stopThreads();
	}

	/**
	 * Type 2 drops its source and any event not yet delivered.
	 */
	public void reset() {
		if (mEngineType == 1) {
			if (mMediaPlayer != null) {
				mMediaPlayer.reset();
			}
			return;
		}
		stopThreads();
		mEventHandler.removeCallbacksAndMessages(null);
		native_release();
		native_setup();
		mPath = null;
	}

	/**
	 * After release every call does nothing, and the getters return 0.
	 */
	public void release() {
		if (mEngineType == 1) {
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			return;
		}
		stopThreads();
		mEventHandler.removeCallbacksAndMessages(null);
		native_release();
	}

	/**
	 * Type 2 posts OnSeekComplete at once.
	 */
	public void seekTo(int msec) throws IllegalStateException {
		if (mEngineType == 1) {
			if (mMediaPlayer != null) {
				mMediaPlayer.seekTo(msec);
			}
			return;
		}
		if (mNativeContext == 0) {
			return;
		}
		native_seekTo(msec);
		mEventHandler.sendEmptyMessage(MEDIA_SEEK_COMPLETE);
	}

	public int getCurrentPosition() {
		if (mEngineType == 1) {
			return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
		}
		return native_getCurrentPosition();
	}

	public int getDuration() {
		if (mEngineType == 1) {
			return mMediaPlayer != null ? mMediaPlayer.getDuration() : 0;
		}
		return native_getDuration();
	}

	public int getVideoWidth() {
		if (mEngineType == 1) {
			return mMediaPlayer != null ? mMediaPlayer.getVideoWidth() : 0;
		}
		return native_getVideoWidth();
	}

	public int getVideoHeight() {
		if (mEngineType == 1) {
			return mMediaPlayer != null ? mMediaPlayer.getVideoHeight() : 0;
		}
		return native_getVideoHeight();
	}

	/**
	 * The audio calls serve the ffmpeg type's AudioThread; type 1 plays its own sound.
	 */
	public void pauseAudio() {
		if (mAudioThread != null) {
			mAudioThread.Pause();
		}
	}

	public void startAudio() {
		if (mAudioThread != null) {
			mAudioThread.Start();
		}
	}

	public int getAudioChannles() {
		return mEngineType == 1 ? 0 : native_getAudioChannles();
	}

	public int getAudioSampleRateInHertz() {
		return mEngineType == 1 ? 0 : native_getAudioSampleRateInHertz();
	}

	/**
	 * Copies up to size bytes of 16-bit PCM into buffer and returns the count.
	 */
	public int getAudioData(byte[] buffer, int size) throws IllegalStateException {
		return mEngineType == 1 ? 0 : native_getAudioData(buffer, size);
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	public void setOnInfoListener(OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		mOnSeekCompleteListener = listener;
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		mOnVideoSizeChangedListener = listener;
	}

	/**
	 * Stops the audio thread and waits for the completion thread, so that no event is posted
	 * after this returns.
	 */
	private void stopThreads() {
		if (mAudioThread != null) {
			mAudioThread.Stop();
			mAudioThread = null;
		}
		if (mCompletionThread != null) {
			mCompletionThread.Stop();
			try {
				mCompletionThread.join(500);
			} catch (InterruptedException e) {
			}
			mCompletionThread = null;
		}
	}

	/**
	 * Watches the native play clock every 100 ms and posts MEDIA_PLAYBACK_COMPLETE when it
	 * reaches the end.
	 */
	private class CompletionThread extends Thread {
		private volatile boolean misRunThread = true;

		@Override
		public void run() {
			while (misRunThread) {
				if (native_checkCompletion()) {
					Log.i(TAG, "playback complete at " + native_getCurrentPosition());
					mEventHandler.sendEmptyMessage(MEDIA_PLAYBACK_COMPLETE);
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
		}

		public void Stop() {
			misRunThread = false;
			interrupt();
		}
	}

	/**
	 * Hands android.media.MediaPlayer's callbacks, already on its Looper, to this engine's
	 * listeners.
	 */
	private class AndroidListener implements MediaPlayer.OnBufferingUpdateListener,
			MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
			MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
			MediaPlayer.OnVideoSizeChangedListener {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			if (mOnBufferingUpdateListener != null) {
				mOnBufferingUpdateListener.onBufferingUpdate(MediaPlayerEngine.this, percent);
			}
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(MediaPlayerEngine.this);
			}
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			return mOnErrorListener != null && mOnErrorListener.onError(MediaPlayerEngine.this, what, extra);
		}

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			return mOnInfoListener != null && mOnInfoListener.onInfo(MediaPlayerEngine.this, what, extra);
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(MediaPlayerEngine.this);
			}
		}

		@Override
		public void onSeekComplete(MediaPlayer mp) {
			if (mOnSeekCompleteListener != null) {
				mOnSeekCompleteListener.onSeekComplete(MediaPlayerEngine.this);
			}
		}

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			if (mOnVideoSizeChangedListener != null) {
				mOnVideoSizeChangedListener.onVideoSizeChanged(MediaPlayerEngine.this, width, height);
			}
		}
	}

	private final native void native_setup();
	private final native void native_release();
	private final native int native_prepare(String url);
	private final native void native_start();
	private final native void native_pause();
	private final native void native_seekTo(int msec);
	private final native boolean native_checkCompletion();
	private final native int native_getCurrentPosition();
	private final native int native_getDuration();
	private final native int native_getVideoWidth();
	private final native int native_getVideoHeight();
	private final native int native_getAudioChannles();
	private final native int native_getAudioSampleRateInHertz();
	private final native int native_getAudioData(byte[] buffer, int size);
}
