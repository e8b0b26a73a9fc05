package com.dorritro.android.player.ui.console;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorritro.android.player.R;
import com.dorritro.android.player.support.bean.Constants;
import com.dorritro.android.player.support.common.DeviceUtil;
import com.dorritro.android.player.support.common.FileUtil;
import com.dorritro.android.player.support.common.Log;
import com.dorritro.android.player.support.common.TimeUtil;
import com.dorritro.android.player.support.mediaPlayerEngine.MediaPlayerEngine;
import com.dorritro.android.player.support.monitor.VideoDataUtil;
import com.dorritro.android.player.ui.main.MainActivity;
import com.dorritro.android.player.ui.perfs.Perfs;

/**
 * The full-screen player. It plays the intent's data (a bare path for a local file, a url for a
 * network one) with the state machine of FloatDisplayView, and reads the rest from Constants; a
 * float window that hands its playback over adds the extras playing_index, lastPlayPositon,
 * force_useffmpeg_play and lanuch_from (1).
 */
public class MediaDisplayActivity extends Activity implements MediaPlayerEngine.OnBufferingUpdateListener,
		MediaPlayerEngine.OnCompletionListener, MediaPlayerEngine.OnErrorListener, MediaPlayerEngine.OnInfoListener,
		MediaPlayerEngine.OnPreparedListener, MediaPlayerEngine.OnSeekCompleteListener,
		MediaPlayerEngine.OnVideoSizeChangedListener {

	static final String TAG = "<MediaDisplayActivity>";

	static final int NONE = 0;
	static final int DRAG = 1;

	/**
	 * The engine states of FloatDisplayView: the state always holds exactly one of them.
	 */
	static final int MEDIA_PLAYER_IDLE = 0x80;
	static final int MEDIA_PLAYER_INITIALIZED = 0x01;
	static final int MEDIA_PLAYER_PREPARING = 0x02;
	static final int MEDIA_PLAYER_PREPARED = 0x04;
	static final int MEDIA_PLAYER_STARTED = 0x08;
	static final int MEDIA_PLAYER_PAUSED = 0x10;
	static final int MEDIA_PLAYER_STOPPED = 0x40;

	/**
	 * The what codes for mHandler, numbered as FloatDisplayView's. 108 is posted by
	 * PlayListMatchAdapter, 109 by FloatSeekPreviewViewThread and 112 by FloatSnapshotAsyncTask.
	 */
	private static final int F_HideContorlBar = 101;
	private static final int F_RefreshCurrentPosition = 102;
	private static final int F_HidePromptText = 103;
	private static final int F_Exited = 106;
	private static final int F_PlayFile = 108;
	private static final int F_SeekPreview = 109;
	private static final int F_PlayNext = 110;
	private static final int F_PlayLast = 111;
	private static final int F_Snapshot = 112;

	/**
	 * The seek bar works in percent, as the float window's does.
	 */
	private static final int maxValueOfSeekBar = 100;

	private boolean mLanuchFramThreedParty;
	// 1 when a float window handed its playback over; its position then wins over the saved one
	private int mLanuchFrom = 0;
	private int mCurrentPlayListIndex;
	private int mPlayEndAction;
	private int mPlayFileType;
	private ImageView mLastBtn;
	private ImageView mNextBtn;
	private ImageView mPlayBtn;
	private ImageView mLockBtn;
	private ImageView mSnapshotBtn;
	private ImageView mFloatBtn;
	private ImageView mPlayListBtn;
	private MyVideoView mFfmpegVideoView;
	private MyVideoView mAndroidVideoView;
	private LinearLayout mFfmpegVideoViewLayout;
	private LinearLayout mAndroidVideoViewLayout;
	private RelativeLayout mLoadingOrBufferingLayout;
	private TextView mLoadingOrBufferingTextView;
	private LinearLayout mTopPanle;
	private LinearLayout mContorlPanle;
	private SeekBar mPlaySeekBar;
	private TextView mCurrentPositionText;
	private TextView mTitleText;
	private TextView mPromptText;
	private ListView mPlayListView;
	private PlayListMatchAdapter mPlayListAdapter;
	private LinearLayout mSeekPreviewLayout;
	private FloatSeekPreviewView mSeekPreviewView;
	private FloatSeekPreviewViewThread mSeekPreviewViewThread = null;
	private FloatSnapshotAsyncTask mSnapshotAsyncTask = null;
	private FloatSnapshotPreviewView mSnapshotPreviewView = null;
	private SurfaceHolder mFfmpegSurfaceHolder;
	private SurfaceHolder mAndroidSurfaceHolder;
	private SurfaceHolder mSurfaceHolder;
	private MyVideoView mVideoView;
	private MediaPlayerEngine mMediaPlayerEngine;
	private int mMediaPlayerEngineState = MEDIA_PLAYER_IDLE;
	// engine type: 1 = Android media player, 2 = ffmpeg
	private int mMediaPlayerEngineType = 1;
	private boolean mVideoCanSeek = true;
	private long mCurrentPosition = 0;
	private long mDuration = 0;
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	private String mPlayUrl = null;
	private boolean mIsNetWorkFile = false;
	private boolean mForceUseFfmpeg = false;
	private String mDurationText = "00:00:00";
	/**
	 * Counts ffmpeg 102 errors. Five of them end the retries.
	 */
	private int mTryagainTimes = 0;
	private int mScreenWidth;
	private int mScreenHeight;
	private boolean mIsHorizontalScroll = false;
	private boolean mLockPlayScreen = false;
	// brightness is kept in Constants.brightnessSize; both are percents
	private int mPlayVolum;
	private AudioManager mAudioManager;

	private volatile MediaDisplayActivityState mMediaDisplayActivityState =
			MediaDisplayActivityState.IDLE;

	private int mTouchMode = NONE;
	private float mTouchStartX;
	private float mTouchStartY;
	private int mTouchStartValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate()");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.media_display);
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		mScreenHeight = getResources().getDisplayMetrics().heightPixels;
		initData();
		initView();
		initPlaySetting();
	}

	/**
	 * A float window's extras replace the index and position Constants would give, and may force
	 * the ffmpeg engine.
	 */
	private void initData() {
		Intent intent = getIntent();
		mPlayUrl = intent.getData().toString();
		mPlayFileType = Constants.playFileType;
		mLanuchFramThreedParty = Constants.isLanuchFramThreedParty;
		mCurrentPlayListIndex = Constants.currentPlayFileIndex;
		mLanuchFrom = intent.getIntExtra("lanuch_from", 0);
		if (mLanuchFrom == 1) {
			mCurrentPlayListIndex = intent.getIntExtra("playing_index", mCurrentPlayListIndex);
			mCurrentPosition = intent.getLongExtra("lastPlayPositon", 0);
			mForceUseFfmpeg = intent.getBooleanExtra("force_useffmpeg_play", false);
		}
		Log.i(TAG, "initData() url:" + mPlayUrl + " type:" + mPlayFileType + " index:" + mCurrentPlayListIndex
				+ " from:" + mLanuchFrom + " position:" + mCurrentPosition);
		mPlayEndAction = FloatDisplayView.PLAYEND_RETURN;
		if (mForceUseFfmpeg) {
			mMediaPlayerEngineType = 2;
		}
		else {
			mMediaPlayerEngineType = 1;
		}
	}

	/**
	 * As in FloatDisplayView, both video views are bound and only the one of the engine type is
	 * shown; its surface callback is what creates the engine.
	 */
	private void initView() {
		mAndroidVideoViewLayout = findViewById(R.id.media_android_videoview_layout);
		mAndroidVideoView = findViewById(R.id.media_android_videoview);
		mAndroidSurfaceHolder = mAndroidVideoView.getHolder();
		mAndroidSurfaceHolder.addCallback(mSHCallback);

		mFfmpegVideoViewLayout = findViewById(R.id.media_ffmpeg_videoview_layout);
		mFfmpegVideoView = findViewById(R.id.media_ffmpeg_videoview);
		mFfmpegSurfaceHolder = mFfmpegVideoView.getHolder();
		mFfmpegSurfaceHolder.addCallback(mSHCallback);
		displayVideoView();

		mTopPanle = findViewById(R.id.media_top_panle);
		mTitleText = findViewById(R.id.media_title);
		mContorlPanle = findViewById(R.id.media_control_panle);
		mCurrentPositionText = findViewById(R.id.media_time);
		mPlaySeekBar = findViewById(R.id.media_seekbar);
		mPlaySeekBar.setMax(maxValueOfSeekBar);

		mLastBtn = findViewById(R.id.media_last);
		mPlayBtn = findViewById(R.id.media_play_pause);
		mNextBtn = findViewById(R.id.media_next);
		mLockBtn = findViewById(R.id.media_lock);
		mSnapshotBtn = findViewById(R.id.media_snapshot);
		mFloatBtn = findViewById(R.id.media_float);
		mPlayListBtn = findViewById(R.id.media_playlist_btn);
		mPromptText = findViewById(R.id.media_notify_message);
		mPromptText.setVisibility(View.GONE);

		mLoadingOrBufferingLayout = findViewById(R.id.media_loading);
		mLoadingOrBufferingTextView = findViewById(R.id.media_loading_txt);
		mLoadingOrBufferingLayout.setVisibility(View.GONE);

		mPlayListView = findViewById(R.id.media_playlist);
		mPlayListView.setVisibility(View.GONE);
		mSeekPreviewLayout = findViewById(R.id.media_seekpreview_layout);
		mSeekPreviewView = new FloatSeekPreviewView(this);
		mSeekPreviewLayout.addView(mSeekPreviewView);
		mSeekPreviewLayout.setVisibility(View.GONE);

		mPlaySeekBar.setOnSeekBarChangeListener(mOnPlayerSeekBarListener);
		mLastBtn.setOnClickListener(mOnLastBtnListener);
		mPlayBtn.setOnClickListener(mOnPlayBtnListener);
		mNextBtn.setOnClickListener(mOnNextBtnBtnListener);
		mLockBtn.setOnClickListener(mOnLockBtnListener);
		mSnapshotBtn.setOnClickListener(mOnSnapshotBtnListener);
		mFloatBtn.setOnClickListener(mOnFloatDisplayWindowBtnListener);
		mPlayListBtn.setOnClickListener(mOnPlayListBtnListener);

		if (!Perfs.getOpenPhoto()) {
			mSnapshotBtn.setVisibility(View.GONE);
		}
		// The same limit MainActivity keeps before it opens a float window.
		if (Perfs.getFloatWindowsNum() < FloatDisplayViewIndex.mCurrentNumber + 1) {
			mFloatBtn.setVisibility(View.GONE);
		}

		if (mPlayFileType == FloatDisplayView.PLAY_LOCALFILE) {
			mPlayEndAction = Constants.playEndAction;
			if (FileUtil.extension(mPlayUrl).equalsIgnoreCase("SWF")) {
				mVideoCanSeek = false;
			}
			mTitleText.setText(FileUtil.mainName(mPlayUrl));
		}
		else {
			mIsNetWorkFile = true;
			mTitleText.setText(Constants.playTitle.length() > 0 ? Constants.playTitle : mPlayUrl);
		}

		// Third-party launches and network streams have no list: no last, next or playlist.
		if (mLanuchFramThreedParty || mPlayFileType != FloatDisplayView.PLAY_LOCALFILE) {
			mCurrentPlayListIndex = 0;
			mLastBtn.setVisibility(View.GONE);
			mNextBtn.setVisibility(View.GONE);
			mPlayListBtn.setVisibility(View.GONE);
		}
		else {
			Constants.currentPlayFileIndex = mCurrentPlayListIndex;
			mPlayListAdapter = new PlayListMatchAdapter(getLayoutInflater(), MainActivity.mVideoListData, mHandler);
			mPlayListAdapter.setIndex(mCurrentPlayListIndex);
			mPlayListView.setAdapter(mPlayListAdapter);
			updateLastNextBtn();
		}
	}

	/**
	 * Applies the saved lock, brightness and volume.
	 */
	private void initPlaySetting() {
		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		Constants.brightnessSize = Perfs.getPlayBringht();
		setBrightness(Constants.brightnessSize);
		mPlayVolum = Perfs.getPlayVolum();
		setVolum(mPlayVolum);
		mLockPlayScreen = Perfs.getLockPlaySceen();
		if (mLockPlayScreen) {
			mLockBtn.setBackgroundResource(R.drawable.btn_unlock);
			displayContorlPanle(false);
			mLockBtn.setVisibility(View.VISIBLE);
		}
	}

	private void setBrightness(int value) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = value / 100.0f;
		getWindow().setAttributes(lp);
	}

	private void setVolum(int value) {
		int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value * max / 100, 0);
	}

	/**
	 * mVideoView and mSurfaceHolder must match the view shown for the engine type.
	 */
	private void displayVideoView() {
		if (mMediaPlayerEngineType == 1) {
			mVideoView = mAndroidVideoView;
			mSurfaceHolder = mAndroidSurfaceHolder;
			mFfmpegVideoView.setVisibility(View.GONE);
			mFfmpegVideoViewLayout.setVisibility(View.GONE);
			mAndroidVideoView.setVisibility(View.VISIBLE);
			mAndroidVideoViewLayout.setVisibility(View.VISIBLE);
		}
		else {
			mVideoView = mFfmpegVideoView;
			mSurfaceHolder = mFfmpegSurfaceHolder;
			mAndroidVideoView.setVisibility(View.GONE);
			mAndroidVideoViewLayout.setVisibility(View.GONE);
			mFfmpegVideoView.setVisibility(View.VISIBLE);
			mFfmpegVideoViewLayout.setVisibility(View.VISIBLE);
		}
	}

	private void updateLastNextBtn() {
		if (mCurrentPlayListIndex == 0) {
			mLastBtn.setClickable(false);
			mLastBtn.setBackgroundResource(R.drawable.float_last_disable);
		}
		else {
			mLastBtn.setClickable(true);
			mLastBtn.setBackgroundResource(R.drawable.float_last_selector);
		}
		if (mCurrentPlayListIndex == MainActivity.mVideoListData.size() - 1) {
			mNextBtn.setClickable(false);
			mNextBtn.setBackgroundResource(R.drawable.float_next_disable);
		}
		else {
			mNextBtn.setClickable(true);
			mNextBtn.setBackgroundResource(R.drawable.float_next_selector);
		}
	}

	/**
	 * While the screen is locked only the lock button is shown. The playlist hides with the
	 * panels.
	 */
	private void displayContorlPanle(boolean show) {
		if (show) {
			mLockBtn.setVisibility(View.VISIBLE);
			if (mLockPlayScreen) {
				return;
			}
			mTopPanle.setVisibility(View.VISIBLE);
			mContorlPanle.setVisibility(View.VISIBLE);
			mCurrentPositionText.setVisibility(View.VISIBLE);
			mPlayBtn.setVisibility(View.VISIBLE);
			if (mMediaPlayerEngineState == MEDIA_PLAYER_STARTED) {
				mPlayBtn.setBackgroundResource(R.drawable.float_pause_selector);
			}
			else {
				mPlayBtn.setBackgroundResource(R.drawable.float_play_selector);
			}
		}
		else {
			mLockBtn.setVisibility(View.GONE);
			mTopPanle.setVisibility(View.GONE);
			mContorlPanle.setVisibility(View.GONE);
			mCurrentPositionText.setVisibility(View.GONE);
			mPlayBtn.setVisibility(View.GONE);
			mPlayListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Fits the known video size into the screen, keeping its ratio.
	 */
	private void setVideoSize() {
		if (mVideoWidth <= 0 || mVideoHeight <= 0) {
			return;
		}
		int width = mScreenWidth;
		int height = mScreenWidth * mVideoHeight / mVideoWidth;
		if (height > mScreenHeight) {
			height = mScreenHeight;
			width = mScreenHeight * mVideoWidth / mVideoHeight;
		}
		mVideoView.setVideoScale(width, height);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i(TAG, "onConfigurationChanged()");
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		mScreenHeight = getResources().getDisplayMetrics().heightPixels;
		setVideoSize();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume()");
		// FloatDisplayView reads the screen size through it, also when no MainActivity exists.
		Constants.currentActivity = this;
	}

	/**
	 * Leaving stops everything and writes the position back; a pause that is not a leave only
	 * pauses the video.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause() finishing:" + isFinishing());
		if (isFinishing()) {
			mHandler.removeCallbacksAndMessages(null);
			stopSeekPreview();
			if (mSnapshotPreviewView != null && !mSnapshotPreviewView.getRemoveViewFromWindows()) {
				try {
					getWindowManager().removeView(mSnapshotPreviewView);
				} catch (Exception ex) {
				}
			}
			stopPlayAndSavePosition();
		}
		else {
			pausePlayVideo();
			displayContorlPanle(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy()");
		mHandler.removeMessages(F_RefreshCurrentPosition);
	}

	/**
	 * BACK leaves on its key-down; MainActivity acts on the key-up only, and ignores one that
	 * comes within a second of Constants.mediaDisplayActivityExitTime.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitMediaDisplayActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void exitMediaDisplayActivity() {
		Log.i(TAG, "exitMediaDisplayActivity()");
		Constants.mediaDisplayActivityExitTime = System.currentTimeMillis();
		finish();
	}

	/**
	 * A tap toggles the panels. While unlocked, sliding up or down changes the brightness on the
	 * left half of the screen and the volume on the right half: the full screen height is 100%.
	 * The level is saved when the finger lifts.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mTouchMode = NONE;
			mTouchStartX = event.getX();
			mTouchStartY = event.getY();
			mTouchStartValue = (mTouchStartX < mScreenWidth / 2) ? Constants.brightnessSize : mPlayVolum;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLockPlayScreen) {
				break;
			}
			if (mTouchMode == DRAG || Math.abs(mTouchStartY - event.getY()) > 10) {
				mTouchMode = DRAG;
				int value = mTouchStartValue + (int)((mTouchStartY - event.getY()) * 100 / mScreenHeight);
				value = Math.max(0, Math.min(100, value));
				if (mTouchStartX < mScreenWidth / 2) {
					Constants.brightnessSize = value;
					setBrightness(value);
					showPromptText(getString(R.string.console_brightness, value));
				}
				else {
					mPlayVolum = value;
					setVolum(value);
					showPromptText(getString(R.string.console_volume, value));
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTouchMode == NONE) {
				if (mLockBtn.isShown()) {
					displayContorlPanle(false);
				}
				else {
					mHandler.removeMessages(F_HideContorlBar);
					displayContorlPanle(true);
					mHandler.sendEmptyMessageDelayed(F_HideContorlBar, 5000);
				}
			}
			else if (mTouchStartX < mScreenWidth / 2) {
				Perfs.setPlayBringht(Constants.brightnessSize);
			}
			else {
				Perfs.setPlayVolum(mPlayVolum);
			}
			mTouchMode = NONE;
			break;
		}
		return true;
	}

	/**
	 * Progress is a percentage of the duration. While the bar is dragged, mIsHorizontalScroll
	 * stops the periodic refresh and the auto-hide, and the seek preview (when it is on) follows
	 * the bar.
	 */
	private SeekBar.OnSeekBarChangeListener mOnPlayerSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			Log.i(TAG, "seekBar.onStopTrackingTouch()");
			stopSeekPreview();
			if (mVideoCanSeek) {
				int time = (int)(1.0 * seekBar.getProgress() / 100 * mDuration);
				mCurrentPositionText.setText(TimeUtil.formatDuration(time)
						+ "/" + mDurationText);
				seekToVideo(time);
				mIsHorizontalScroll = false;
				mHandler.removeMessages(F_HideContorlBar);
				mHandler.sendEmptyMessageDelayed(F_HideContorlBar, 5000);
			}
			else {
				showPromptText(getString(R.string.console_cannot_seek));
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			Log.i(TAG, "seekBar.onStartTrackingTouch()");
			if (mVideoCanSeek) {
				mIsHorizontalScroll = true;
				if (Perfs.getOpenSeekPreview()) {
					mSeekPreviewViewThread = new FloatSeekPreviewViewThread(mHandler, mMediaPlayerEngineType);
					if (mSeekPreviewViewThread.init(mPlayUrl, DeviceUtil.dip2px(MediaDisplayActivity.this, 160),
							DeviceUtil.dip2px(MediaDisplayActivity.this, 90))) {
						mSeekPreviewViewThread.setSeekTime((int)(1.0 * seekBar.getProgress() / 100 * mDuration));
						mSeekPreviewViewThread.start();
					}
					else {
						mSeekPreviewViewThread = null;
					}
				}
			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (mIsHorizontalScroll) {
				int time = (int)(1.0 * progress / 100 * mDuration);
				mCurrentPositionText.setText(TimeUtil.formatDuration(time)
						+ "/" + mDurationText);
				if (mSeekPreviewViewThread != null) {
					mSeekPreviewViewThread.setSeekTime(time);
				}
			}
		}
	};

	private void stopSeekPreview() {
		if (mSeekPreviewViewThread != null) {
			mSeekPreviewViewThread.Stop();
			mSeekPreviewViewThread = null;
		}
		mSeekPreviewLayout.setVisibility(View.GONE);
	}

	private View.OnClickListener mOnPlayBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i(TAG, "mPlayBtn.onClick()");
			switch (mMediaPlayerEngineState) {
			case MEDIA_PLAYER_STARTED:
				mPlayBtn.setBackgroundResource(R.drawable.float_play_selector);
				pausePlayVideo();
				break;
			case MEDIA_PLAYER_PAUSED:
				mPlayBtn.setBackgroundResource(R.drawable.float_pause_selector);
				startPlayVideo();
				break;
			// After completion with the NODO action, a local file plays again from the start.
			case MEDIA_PLAYER_IDLE:
				if (mPlayEndAction == FloatDisplayView.PLAYEND_NODO
						&& mPlayFileType == FloatDisplayView.PLAY_LOCALFILE) {
					Message msg = Message.obtain();
					msg.what = F_PlayFile;
					msg.arg1 = mCurrentPlayListIndex;
					mHandler.sendMessageDelayed(msg, 1000);
				}
				break;
			}
		}
	};

	private View.OnClickListener mOnLastBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i(TAG, "mLastBtn.onClick()");
			mHandler.sendEmptyMessage(F_PlayLast);
		}
	};

	private View.OnClickListener mOnNextBtnBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i(TAG, "mNextBtn.onClick()");
			mHandler.sendEmptyMessage(F_PlayNext);
		}
	};

	private View.OnClickListener mOnPlayListBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i(TAG, "mPlayListBtn.onClick()");
			if (mPlayListView.isShown()) {
				mPlayListView.setVisibility(View.GONE);
			}
			else {
				mPlayListView.setVisibility(View.VISIBLE);
				mPlayListView.setSelection(mCurrentPlayListIndex);
			}
		}
	};

	/**
	 * Locking hides all but the lock button; the state is saved at once.
	 */
	private View.OnClickListener mOnLockBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i(TAG, "mLockBtn.onClick() lock:" + !mLockPlayScreen);
			mLockPlayScreen = !mLockPlayScreen;
			Perfs.setLockPlaySceen(mLockPlayScreen);
			mHandler.removeMessages(F_HideContorlBar);
			if (mLockPlayScreen) {
				mLockBtn.setBackgroundResource(R.drawable.btn_unlock);
				displayContorlPanle(false);
			}
			else {
				mLockBtn.setBackgroundResource(R.drawable.btn_lock);
			}
			displayContorlPanle(true);
			mHandler.sendEmptyMessageDelayed(F_HideContorlBar, 5000);
		}
	};

	/**
	 * Takes the frame at the current position at the video's size; the frame comes back as
	 * F_Snapshot.
	 */
	private View.OnClickListener mOnSnapshotBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i(TAG, "mSnapshotBtn.onClick()");
			if (mSnapshotAsyncTask != null && mSnapshotAsyncTask.getingSnapshot()) {
				return;
			}
			int position = getCurrentPosition();
			if (position >= 0) {
				mCurrentPosition = position;
			}
			mSnapshotAsyncTask = new FloatSnapshotAsyncTask(mHandler, mVideoWidth, mVideoHeight, mCurrentPosition);
			mSnapshotAsyncTask.execute(mPlayUrl);
		}
	};

	/**
	 * Shows the frame in a FloatSnapshotPreviewView over this activity, half the screen wide;
	 * its save button writes the JPEG.
	 */
	private void showSnapshotPreview(Bitmap bitmap) {
		WindowManager windowManager = getWindowManager();
		if (mSnapshotPreviewView != null && !mSnapshotPreviewView.getRemoveViewFromWindows()) {
			try {
				windowManager.removeView(mSnapshotPreviewView);
			} catch (Exception ex) {
			}
		}
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		wmParams.width = mScreenWidth / 2;
		wmParams.height = wmParams.width * bitmap.getHeight() / bitmap.getWidth();
		wmParams.x = (mScreenWidth - wmParams.width) / 2;
		wmParams.y = (mScreenHeight - wmParams.height) / 2;
		mSnapshotPreviewView = new FloatSnapshotPreviewView(this, mScreenWidth, mScreenHeight,
				windowManager, wmParams);
		mSnapshotPreviewView.updateSnapshotImage(bitmap);
		windowManager.addView(mSnapshotPreviewView, wmParams);
	}

	/**
	 * Hands playback to a float window, set up as MainActivity.playInFloatWindows does, at the
	 * current position, and leaves. The position is saved first, as the float window resumes a
	 * list file from the saved one.
	 */
	private View.OnClickListener mOnFloatDisplayWindowBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i(TAG, "mFloatBtn.onClick()");
			stopPlayAndSavePosition();

			FloatDisplayView floatDisplayView = new FloatDisplayView(getApplicationContext());
			WindowManager windowManager = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
			wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			wmParams.format = PixelFormat.RGBA_8888;
			wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			wmParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			wmParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
			wmParams.gravity = Gravity.LEFT | Gravity.TOP;
			int baseWidth = Math.min(mScreenWidth, mScreenHeight) * 90 / 100;
			if (mVideoWidth > 0 && mVideoHeight > 0) {
				if (mVideoWidth > mVideoHeight) {
					wmParams.width = baseWidth;
					wmParams.height = wmParams.width * mVideoHeight / mVideoWidth;
				}
				else {
					wmParams.height = baseWidth;
					wmParams.width = wmParams.height * mVideoWidth / mVideoHeight;
				}
			}
			else {
				wmParams.width = baseWidth;
				wmParams.height = wmParams.width * 9 / 10;
			}
			wmParams.x = (mScreenWidth - wmParams.width) / 2;
			wmParams.y = FloatDisplayViewIndex.findBestPositionY(MediaDisplayActivity.this, wmParams.height);
			floatDisplayView.intPlayer(windowManager, wmParams, mMediaPlayerEngineType == 2, mPlayUrl,
					mPlayFileType, mLanuchFramThreedParty, mCurrentPlayListIndex, mCurrentPosition);
			windowManager.addView(floatDisplayView, wmParams);
			exitMediaDisplayActivity();
		}
	};

	/**
	 * Created without a Looper argument, so it runs on the main thread. All playback and view
	 * changes are funnelled through it.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case F_HideContorlBar:
				if (!mIsHorizontalScroll) {
					displayContorlPanle(false);
				}
				break;
			// Reschedules itself every second. Progress is position*100/duration.
			case F_RefreshCurrentPosition:
				if (mVideoCanSeek || mPlayFileType == FloatDisplayView.PLAY_LOCALFILE) {
					int position = getCurrentPosition();
					if (!mIsHorizontalScroll && position >= 0) {
						mCurrentPosition = position;
						mCurrentPositionText.setText(TimeUtil.formatDuration(mCurrentPosition) + "/"
								+ mDurationText);
						if (mDuration > 0) {
							mPlaySeekBar.setProgress((int)(1.0 * mCurrentPosition * 100 / mDuration));
						}
					}
				}
				mHandler.sendEmptyMessageDelayed(F_RefreshCurrentPosition, 1000);
				break;
			case F_HidePromptText:
				hidePromptText();
				break;
			// Saves the outgoing file's position before replay() changes the current index.
			case F_PlayFile:
				if (mPlayFileType == FloatDisplayView.PLAY_LOCALFILE) {
					saveLastPosition();
					mForceUseFfmpeg = false;
					replay(msg.arg1);
				}
				break;
			case F_PlayLast:
				if (mCurrentPlayListIndex > 0) {
					saveLastPosition();
					mForceUseFfmpeg = false;
					replay(mCurrentPlayListIndex - 1);
					showPromptText(getString(R.string.console_last));
				}
				break;
			case F_PlayNext:
				if (mCurrentPlayListIndex < MainActivity.mVideoListData.size() - 1) {
					saveLastPosition();
					mForceUseFfmpeg = false;
					replay(mCurrentPlayListIndex + 1);
					showPromptText(getString(R.string.console_next));
				}
				break;
			case F_SeekPreview:
				if (mSeekPreviewViewThread != null && msg.obj != null) {
					mSeekPreviewView.updateVideoImageAndDuration((Bitmap)msg.obj,
							TimeUtil.formatDuration(msg.arg1));
					mSeekPreviewLayout.setVisibility(View.VISIBLE);
				}
				break;
			case F_Snapshot:
				if (msg.obj != null) {
					showSnapshotPreview((Bitmap)msg.obj);
				}
				break;
			// With the ffmpeg flag set, an Android engine gives way to the ffmpeg view, whose
			// surface then creates a type 2 engine; an ffmpeg engine is made and prepared again on
			// the surface it has. Without the flag the activity leaves.
			case F_Exited:
				Log.i(TAG, "F_Exited MediaPlay.");
				if (mMediaPlayerEngine != null) {
					mMediaPlayerEngine.release();
				}
				mMediaPlayerEngine = null;
				if (mForceUseFfmpeg) {
					if (mMediaPlayerEngineType == 1) {
						mForceUseFfmpeg = false;
						mMediaPlayerEngineType = 2;
						displayVideoView();
					}
					else {
						initMediaPlayerEngine();
						perpareVideo();
					}
				}
				else {
					exitMediaDisplayActivity();
				}
				mMediaDisplayActivityState = MediaDisplayActivityState.IDLE;
				break;
			default:
				Log.i(TAG, "handleMessage()/Undefined Message: " + msg.what);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Each surface creation builds a fresh engine and prepares mPlayUrl, so showing a video view is
	 * what starts playback.
	 */
	SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.i(TAG, "surfaceCreated() engine type:" + mMediaPlayerEngineType);
			initMediaPlayerEngine();
			perpareVideo();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			Log.i(TAG, "surfaceChanged() WxH:" + width + "x" + height);
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.i(TAG, "surfaceDestroyed()");
		}
	};

	/**
	 * A list file is taken from MainActivity.mVideoListData at playIndex; a third party's file is
	 * played again. Both views are hidden before one is shown again, so the shown view's surface
	 * is created anew and its callback prepares mPlayUrl.
	 */
	private void replay(int playIndex) {
		if (!mLanuchFramThreedParty) {
			Constants.currentPlayFileIndex = playIndex;
			mCurrentPlayListIndex = playIndex;
			mPlayUrl = Constants.playUrl = MainActivity.mVideoListData.get(mCurrentPlayListIndex).path()
					+ '/' + MainActivity.mVideoListData.get(mCurrentPlayListIndex).fileName();
			mTitleText.setText(FileUtil.mainName(mPlayUrl));
			mPlayListAdapter.setIndex(mCurrentPlayListIndex);
			updateLastNextBtn();
		}
		Log.i(TAG, "replay() index:" + mCurrentPlayListIndex + " mPlayUrl:" + mPlayUrl);
		mLanuchFrom = 0;
		mVideoCanSeek = !FileUtil.extension(mPlayUrl).equalsIgnoreCase("SWF");
		releaseMediaPlayerEngine();

		mFfmpegVideoView.setVisibility(View.GONE);
		mAndroidVideoView.setVisibility(View.GONE);
		if (mForceUseFfmpeg) {
			mMediaPlayerEngineType = 2;
		}
		else {
			mMediaPlayerEngineType = 1;
		}
		mTryagainTimes = 0;
		displayVideoView();
	}

	/**
	 * Cancels any pending hide so that new text stays visible for the full two seconds.
	 */
	private void showPromptText(String prompt) {
		Log.i(TAG, prompt);
		mHandler.removeMessages(F_HidePromptText);
		mPromptText.setText(prompt);
		mPromptText.setVisibility(View.VISIBLE);
		mHandler.sendEmptyMessageDelayed(F_HidePromptText, 2000);
	}

	private void hidePromptText() {
		mPromptText.setVisibility(View.GONE);
	}

	/**
	 * The engine stays INITIALIZED only after all listeners are attached. Network files show the
	 * loading overlay until startPlayVideo hides it.
	 */
	private void initMediaPlayerEngine() {
		mMediaPlayerEngineState = MEDIA_PLAYER_IDLE;
		mMediaPlayerEngine = new MediaPlayerEngine(mMediaPlayerEngineType);
		mMediaPlayerEngine.setOnBufferingUpdateListener(this);
		mMediaPlayerEngine.setOnCompletionListener(this);
		mMediaPlayerEngine.setOnPreparedListener(this);
		mMediaPlayerEngine.setOnVideoSizeChangedListener(this);
		mMediaPlayerEngine.setOnErrorListener(this);
		mMediaPlayerEngine.setOnInfoListener(this);
		mMediaPlayerEngine.setOnSeekCompleteListener(this);
		mMediaPlayerEngineState = MEDIA_PLAYER_INITIALIZED;
		if (mIsNetWorkFile) {
			mLoadingOrBufferingLayout.setVisibility(View.VISIBLE);
			mLoadingOrBufferingTextView.setText(getString(R.string.network_loading));
		}
	}

	/**
	 * Reads the duration and size once prepared, fits the video to the screen and starts the one
	 * second position refresh.
	 */
	private void getVideoAudioInfo() {
		mDuration = mMediaPlayerEngine.getDuration();
		mVideoWidth = mMediaPlayerEngine.getVideoWidth();
		mVideoHeight = mMediaPlayerEngine.getVideoHeight();
		Log.i(TAG, "getVideoAudioInfo() duration:" + mDuration + " WxH:" + mVideoWidth + "x" + mVideoHeight);
		setVideoSize();
		mHandler.removeMessages(F_RefreshCurrentPosition);
		mHandler.sendEmptyMessageDelayed(F_RefreshCurrentPosition, 1000);
	}

	/**
	 * Runs only from INITIALIZED. Any exception releases the engine and shows the ffmpeg view,
	 * whose surface callback then builds a type 2 engine. An exception from the ffmpeg engine
	 * itself is handled as its error for a source it cannot open.
	 */
	private void perpareVideo() {
		if (mMediaPlayerEngine != null
				&& mMediaPlayerEngineState == MEDIA_PLAYER_INITIALIZED) {
			try {
				mMediaPlayerEngineState = MEDIA_PLAYER_PREPARING;
				mMediaPlayerEngine.setDataSource(null, mPlayUrl);
				mMediaPlayerEngine.setNetFile(mIsNetWorkFile);
				mMediaPlayerEngine.setCPUParameter(1, 1000);
				mMediaPlayerEngine.setDisplay(mSurfaceHolder);
				mMediaPlayerEngine.prepare();
			} catch (Exception ex) {
				Log.e(TAG, "perpareVideo Exception e" + ex.getMessage());
				Log.e(TAG, "android perpareVideo fail,chang to restart ffmpeg..");
				mMediaPlayerEngine.reset();
				mMediaPlayerEngine.release();
				mMediaPlayerEngine = null;
				if (mMediaPlayerEngineType == 2) {
					onError(null, 1, 102);
					return;
				}
				mMediaPlayerEngineType = 2;
				displayVideoView();
			}
		}
	}

	/**
	 * Allowed from PREPARED, PAUSED or STOPPED. Other states are ignored.
	 */
	private void startPlayVideo() {
		Log.v(TAG, "startPlayVideo...");
		if (mMediaPlayerEngine != null &&
				(mMediaPlayerEngineState == MEDIA_PLAYER_PREPARED
				|| mMediaPlayerEngineState == MEDIA_PLAYER_PAUSED
				|| mMediaPlayerEngineState == MEDIA_PLAYER_STOPPED)) {
			mMediaPlayerEngine.start();
			mMediaPlayerEngineState = MEDIA_PLAYER_STARTED;
			if (mIsNetWorkFile) {
				mLoadingOrBufferingLayout.setVisibility(View.GONE);
			}
		}
	}

	private void pausePlayVideo() {
		if (mMediaPlayerEngine == null || mMediaPlayerEngineState != MEDIA_PLAYER_STARTED)
			return;
		Log.v(TAG, "pausePlayVideo");
		mMediaPlayerEngine.pause();
		mMediaPlayerEngineState = MEDIA_PLAYER_PAUSED;
	}

	private void seekToVideo(long msec) {
		if (mMediaPlayerEngine != null
				&& (mMediaPlayerEngineState == MEDIA_PLAYER_STARTED
				|| mMediaPlayerEngineState == MEDIA_PLAYER_PREPARED
				|| mMediaPlayerEngineState == MEDIA_PLAYER_PAUSED)) {
			Log.v(TAG, "seekTo " + msec + "msec");
			mMediaPlayerEngine.seekTo((int)msec);
		}
	}

	/**
	 * Returns -1 unless the engine is started or paused.
	 */
	private int getCurrentPosition() {
		int value = -1;
		if (mMediaPlayerEngine != null && (mMediaPlayerEngineState == MEDIA_PLAYER_STARTED
				|| mMediaPlayerEngineState == MEDIA_PLAYER_PAUSED)) {
			value = mMediaPlayerEngine.getCurrentPosition();
			if (value < 0) {
				value = -1;
			}
		}
		return value;
	}

	/**
	 * Stops, resets and releases the engine in that order. The state is set to STOPPED even when
	 * no engine exists.
	 */
	private void releaseMediaPlayerEngine() {
		if (mMediaPlayerEngine != null) {
			Log.v(TAG, "stopPlay");
			mMediaPlayerEngine.stop();
			mMediaPlayerEngine.reset();
			mMediaPlayerEngine.release();
			mMediaPlayerEngine = null;
		}
		mMediaPlayerEngineState = MEDIA_PLAYER_STOPPED;
	}

	/**
	 * Only a file of MainActivity's list has a saved position.
	 */
	private void saveLastPosition() {
		if (!mLanuchFramThreedParty && mPlayFileType == FloatDisplayView.PLAY_LOCALFILE) {
			int index = MainActivity.mVideoListData.get(mCurrentPlayListIndex).index();
			VideoDataUtil.setLastPosition(index, mCurrentPosition);
		}
	}

	private void stopPlayAndSavePosition() {
		int position = getCurrentPosition();
		if (position >= 0) {
			mCurrentPosition = position;
		}
		releaseMediaPlayerEngine();
		saveLastPosition();
	}

	/**
	 * A list file starts where Perfs.getStartPlayPosition() says: "0" at its saved position, "1"
	 * from the beginning; a position a float window handed over wins over both.
	 */
	@Override
	public void onPrepared(MediaPlayerEngine mp) {
		Log.i(TAG, "MediaPlayerEngine--- onPrepared()");
		mMediaPlayerEngineState = MEDIA_PLAYER_PREPARED;
		getVideoAudioInfo();
		if (mVideoHeight <= 0 || mVideoWidth <= 0) {
			mVideoHeight = 240;
			mVideoWidth = 320;
		}
		startPlayVideo();
		if (mVideoCanSeek || mPlayFileType == FloatDisplayView.PLAY_LOCALFILE) {
			mDurationText = TimeUtil.formatDuration(mDuration);
		}

		if (!mLanuchFramThreedParty && mPlayFileType == FloatDisplayView.PLAY_LOCALFILE
				&& mLanuchFrom != 1) {
			mCurrentPosition = 0;
			if (!"1".equals(Perfs.getStartPlayPosition())) {
				int index = MainActivity.mVideoListData.get(mCurrentPlayListIndex).index();
				mCurrentPosition = VideoDataUtil.getLastPosition(index);
			}
		}
		if (mVideoCanSeek && mCurrentPosition > 0
				&& mCurrentPosition < mDuration - 1000) {
			Log.i(TAG, mCurrentPlayListIndex + " begin seek to " + mCurrentPosition / 1000 + "s ");
			seekToVideo(mCurrentPosition);
		}
		mCurrentPositionText.setText(TimeUtil.formatDuration(mCurrentPosition) + "/" + mDurationText);
		if (!mLockPlayScreen) {
			displayContorlPanle(true);
		}
		// The panels hide eight seconds after each prepare.
		mHandler.removeMessages(F_HideContorlBar);
		mHandler.sendEmptyMessageDelayed(F_HideContorlBar, 8000);
	}

	@Override
	public void onVideoSizeChanged(MediaPlayerEngine mp, int width, int height) {
		Log.i(TAG, "MediaPlayerEngine--- onVideoSizeChanged()");
	}

	@Override
	public boolean onInfo(MediaPlayerEngine mp, int what, int extra) {
		Log.i(TAG, "MediaPlayerEngine onInfo(" + what + "," + extra + ")");
		return false;
	}

	/**
	 * As in FloatDisplayView: an Android engine error switches to ffmpeg; on an ffmpeg error,
	 * extra 107 is swallowed and extra 102 retries while fewer than five have occurred, the fifth
	 * showing a toast before the activity leaves.
	 */
	@Override
	public boolean onError(MediaPlayerEngine mp, int what, int extra) {
		Log.e(TAG, "MediaPlayerEngine/onError(" + what + "," + extra + ")");
		if (mMediaPlayerEngineType == 1) {
			mForceUseFfmpeg = true;
		}
		else {
			// 107: audio prepare failed
			if (extra == 107) {
				Log.e(TAG, "prepare audio Error ");
				return true;
			}
			// 102: url resource not available
			if (extra == 102) {
				mTryagainTimes++;
				if (mTryagainTimes < 5)
					mForceUseFfmpeg = true;
				else {
					mForceUseFfmpeg = false;
					Toast.makeText(this, getString(R.string.info_onlinevideo_connect_fail),
							Toast.LENGTH_LONG).show();
				}
				Log.e(TAG, "ERROR_URL_RESOURCE_NOT_AVAILABLE mTryagainTimes:" + mTryagainTimes);
			}
		}
		// EXTING keeps a later onCompletion from posting a second exit.
		mMediaDisplayActivityState = MediaDisplayActivityState.EXTING;
		mHandler.sendEmptyMessage(F_Exited);
		return true;
	}

	@Override
	public void onSeekComplete(MediaPlayerEngine mp) {
		Log.i(TAG, "MediaPlayerEngine/ onSeekComplete()");
	}

	/**
	 * A local file's saved position is zeroed, then the end action runs: NEXT plays the next list
	 * file (a third party's file has none), REPLAY plays the file again, NODO stays with the play
	 * button; RETURN, NEXT on the last file and any network file leave.
	 */
	@Override
	public void onCompletion(MediaPlayerEngine mp) {
		Log.i(TAG, "MediaPlayerEngine/ onCompletion()");
		mMediaPlayerEngineState = MEDIA_PLAYER_IDLE;
		mCurrentPosition = 0;
		mPlaySeekBar.setProgress(0);
		mForceUseFfmpeg = false;
		if (mPlayFileType == FloatDisplayView.PLAY_LOCALFILE) {
			saveLastPosition();
			if (mPlayEndAction == FloatDisplayView.PLAYEND_NEXT && !mLanuchFramThreedParty
					&& mCurrentPlayListIndex < MainActivity.mVideoListData.size() - 1) {
				Log.i(TAG, "onCompletion()/play next one");
				mHandler.sendEmptyMessageDelayed(F_PlayNext, 1500);
				return;
			}
			else if (mPlayEndAction == FloatDisplayView.PLAYEND_REPLAY) {
				Log.i(TAG, "onCompletion()/replay ");
				Message msg = Message.obtain();
				msg.what = F_PlayFile;
				msg.arg1 = mCurrentPlayListIndex;
				mHandler.sendMessageDelayed(msg, 1500);
				return;
			}
			else if (mPlayEndAction == FloatDisplayView.PLAYEND_NODO) {
				displayContorlPanle(true);
				mCurrentPositionText.setText(TimeUtil.formatDuration(0) + "/" + mDurationText);
				return;
			}
		}
		if (mMediaDisplayActivityState != MediaDisplayActivityState.EXTING) {
			Log.i(TAG, "onCompletion()/return to main view");
			mMediaDisplayActivityState = MediaDisplayActivityState.EXTING;
			mHandler.sendEmptyMessage(F_Exited);
		}
	}

	/**
	 * Only the ffmpeg engine reports these. Value 200 shows the buffering overlay and pauses
	 * audio; 201 hides it and resumes audio.
	 */
	@Override
	public void onBufferingUpdate(MediaPlayerEngine mp, int percent) {
		Log.i(TAG, "MediaPlayerEngine/onBufferingUpdate(" + percent + ")");
		if (mMediaPlayerEngineType == 2 && mMediaPlayerEngine != null) {
			if (percent == 200) {
				mLoadingOrBufferingLayout.setVisibility(View.VISIBLE);
				mLoadingOrBufferingTextView.setText(getString(R.string.network_buffering));
				mMediaPlayerEngine.pauseAudio();
			}
			if (percent == 201) {
				mLoadingOrBufferingLayout.setVisibility(View.GONE);
				mMediaPlayerEngine.startAudio();
			}
		}
	}

	/**
	 * EXTING marks that an F_Exited message has been posted. F_Exited sets the state back to IDLE.
	 */
	private static enum MediaDisplayActivityState {
		IDLE, /* 空闲状态 */
		EXTING, /* 退出状态 */
	};
}
