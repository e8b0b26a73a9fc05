/*
 * Plays one video in a floating overlay window placed through a WindowManager, on one of two
 * surface views that match the engine type (1 for the Android player, 2 for ffmpeg). intPlayer
 * claims a slot in FloatDisplayViewIndex and picks the engine type, then the visible view's
 * surfaceCreated callback builds and prepares an engine. onPrepared sizes the window, starts
 * playback and begins the once-a-second position refresh on mHandler. Touch handling drags and
 * pinch-scales the window through mWmParams and copies its position and size into the shared index
 * arrays at this view's slot. Errors and completion post handler messages that switch to ffmpeg,
 * step through MainActivity.mVideoListData, or remove the window and free its slot.
 */
package com.dorritro.android.player.ui.console;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

/**
 * Implements all seven engine listener interfaces, so initMediaPlayerEngine can register this view
 * as every listener of each new engine.
 */
public class FloatDisplayView extends RelativeLayout implements MediaPlayerEngine.OnBufferingUpdateListener,
		MediaPlayerEngine.OnCompletionListener, MediaPlayerEngine.OnErrorListener, MediaPlayerEngine.OnInfoListener,
		MediaPlayerEngine.OnPreparedListener, MediaPlayerEngine.OnSeekCompleteListener,
		MediaPlayerEngine.OnVideoSizeChangedListener {
	
    static final String TAG = "<FloatDisplayView>";
	
	/**
	 * Touch modes for onTouchEvent. Each gesture starts in NONE, moves past 10 px switch it to
	 * DRAG, a second finger more than 10 px away switches it to ZOOM, and the double-tap listener
	 * sets DOUBLE_CLICK.
	 */
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	static final int DOUBLE_CLICK = 3;
	/**
	 * Each pinch step grows the width by 5% or shrinks it by 5%.
	 */
	static final float ZOOM_SCALE = 0.05f;
	
    /**
     * Engine states are single-bit values but are only compared for equality. The order used here
     * is IDLE, INITIALIZED in initMediaPlayerEngine, PREPARING in perpareVideo, PREPARED in
     * onPrepared, then STARTED or PAUSED; release sets STOPPED and completion sets IDLE again.
     */
    static final int MEDIA_PLAYER_IDLE = 0x80;
	static final int MEDIA_PLAYER_INITIALIZED = 0x01;
	static final int MEDIA_PLAYER_PREPARING = 0x02;
	static final int MEDIA_PLAYER_PREPARED = 0x04;
	static final int MEDIA_PLAYER_STARTED = 0x08;
	static final int MEDIA_PLAYER_PAUSED = 0x10;
	static final int MEDIA_PLAYER_STATE_ERROR = 0x20;
	static final int MEDIA_PLAYER_STOPPED = 0x40;
	
	/**
	 * Source kinds passed to intPlayer. Only PLAY_LOCALFILE enables playlist navigation, saved
	 * positions and the end-of-play actions.
	 */
	public static final int PLAY_LOCALFILE = 1;
	public static final int PLAY_NETWORK_CAN_SEEK = 2;
	public static final int PLAY_NETWORK_NOTCAN_SEEK = 4;

	/**
	 * What onCompletion does when a local file ends. initData sets PLAYEND_RETURN, and initView
	 * replaces it with Constants.playEndAction for local files.
	 */
	public static final int PLAYEND_RETURN = 0;
	public static final int PLAYEND_NEXT = 1;
	public static final int PLAYEND_REPLAY = 2;
	public static final int PLAYEND_NODO = 3;
	
	/**
	 * Fixed buffer size that initView gives both surface holders, whatever the window size;
	 * setVideoScale passes the window size to the view.
	 */
	public final static int SURFACEVIEW_WIDTH = 800;
    public final static int SURFACEVIEW_HEIGHT = 480;
	
	/**
	 * Message codes that mHandler's switch handles; any other code only reaches the default log
	 * line.
	 */
	public static final int F_HideContorlBar = 101;	
	public static final int F_RefreshCurrentPosition = 102;	
	public static final int F_HidePromptText = 103;	
	public static final int F_DisplayConsoleBar = 104;	
	public static final int F_Exiting = 105;	
	public static final int F_Exited = 106;		
	public static final int F_RefreshWindowSize = 107;		
	public static final int F_PlayFile = 108;
	public static final int F_PlayNext = 110;
	public static final int F_PlayLast = 111;
	
	/**
	 * With a maximum of 100, seek bar progress reads directly as a percentage of mDuration.
	 */
	private static final int maxValueOfSeekBar = 100;
	
	/**
	 * Set when the file came from another app. It hides the previous and next buttons and stops
	 * positions from being saved against list entries.
	 */
	private boolean mLanuchFramThreedParty;
	/**
	 * Position in MainActivity.mVideoListData of the file being played. initView forces it to 0
	 * for third-party and network sources.
	 */
	private int mCurrentPlayListIndex;
	private int mPlayEndAction;	
	private int mPlayFileType;
	private ImageView mLastBtn;	
	private ImageView mNextBtn;
	private ImageView mSwitchBtn;	
	private ImageView mCloseBtn;
	private ImageView mPlayBtn;
	private MyVideoView mFfmpegVideoView;
	private MyVideoView mAndroidVideoView;
	private LinearLayout mFfmpegVideoViewLayout;
	private LinearLayout mAndroidVideoViewLayout;
	private RelativeLayout mLoadingOrBufferingLayout;
	private ProgressBar mLoadingOrBufferingPBar;
	private TextView mLoadingOrBufferingTextView;
	private LinearLayout mContorlPanle;	
	private SeekBar mPlaySeekBar;		
	private TextView mCurrentPositionText;
	private TextView mPromptText;
	private SurfaceHolder mFfmpegSurfaceHolder;
	private SurfaceHolder mAndroidSurfaceHolder;
	private SurfaceHolder mSurfaceHolder;
	private MyVideoView mVideoView;
    private MediaPlayerEngine mMediaPlayerEngine;
	/**
	 * Slot claimed in the FloatDisplayViewIndex arrays by intPlayer. It is cleared when the window
	 * is removed, and every position or size write uses it.
	 */
	private int mIndex = 0;
	/**
	 * Copy of Constants.currentPlayFileIndex taken before saving a position. The switch button
	 * passes it to the full-screen activity as "playing_index".
	 */
	private int mPlayingIndex = 0;
	private int mMediaPlayerEngineState = MEDIA_PLAYER_IDLE;
	// engine type: 1 = Android media player, 2 = ffmpeg
    private int mMediaPlayerEngineType = 1;
    /**
     * False for SWF files and for non-seekable network sources. It blocks seeking, and together
     * with the file type it decides whether the position display refreshes.
     */
    private boolean mVideoCanSeek = true;	
	/**
	 * Playback position in milliseconds. It starts as the value given to intPlayer, is refreshed
	 * every second while playing, and is saved when the window closes or the file changes.
	 */
	private long mCurrentPosition = 0;
	private long mDuration = 0;
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	private String mPlayUrl = null;
	private boolean mIsNetWorkFile = false;
	private boolean mForceUseFfmpeg = false;
	/**
	 * Duration text set in onPrepared and appended after "/" in the position label.
	 */
	private String mDurationText = "00:00:00";
	/**
	 * Counts ffmpeg source-unavailable errors in onError, and replay resets it to 0.
	 */
	private int mTryagainTimes = 0;
	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * True while the user drags the seek bar. While it is set, the position refresh and the
	 * delayed panel hide both leave the display alone.
	 */
	private boolean mIsHorizontalScroll = false;	
	private GestureDetector mGestureDetector = null;
	
	/**
	 * Set to EXTING before F_Exited is posted and back to IDLE once that message has been handled.
	 * onCompletion checks it so a second exit is not queued while one is pending.
	 */
	private volatile MediaDisplayActivityState mMediaDisplayActivityState = 
			MediaDisplayActivityState.IDLE;
	
	private int mTouchMode = NONE;

	private float mTouchStartX;
	private float mTouchStartY;
	private float mTouchCurrentX;
	private float mTouchCurrentY;
	/**
	 * Finger distance at the last zoom step. Each step compares the current distance with this
	 * value and then stores the new one.
	 */
	private float mOldTwoPointDist = 1f;
	private float mCurrentTwoPointDist = 1f;
	/**
	 * Reference to this view for the anonymous listeners and the handler, where 'this' would mean
	 * the inner object.
	 */
	private FloatDisplayView mFloatDisplayView = null;
	private WindowManager mWindowManager = null;
	/**
	 * Window layout shared with the WindowManager. Every move and resize writes here first and
	 * then calls updateViewLayout.
	 */
	private WindowManager.LayoutParams mWmParams = null;
	/**
	 * Current window width divided by mOrgWidth. It is set by pinch steps and reset to 1 when the
	 * window is resized to its start size.
	 */
	private float mWindowScale = 1.0f;	
	/**
	 * Height divided by width of the video. Zoom and configuration changes use it to keep the
	 * window's shape as its width changes.
	 */
	private float mWidthHeightRatio = 1.0f;	
	/**
	 * Window size chosen by initDisplayPositionAndSize. Pinch shrinking stops at two thirds of
	 * mOrgWidth.
	 */
	private int mOrgHeight = 0;	
	private int mOrgWidth = 0;	
	/**
	 * Set within a single zoom MOVE event when the width actually changed, so the new size is
	 * applied to the params and the video view.
	 */
	private boolean mNeedUpdateSize = false;
	protected Context mContext;
	
    /**
     * Only inflates the layout into this view. The child views are looked up in initView, so
     * intPlayer must be called before the view is used.
     */
    public FloatDisplayView(Context context) {
        super(context);
        mContext = context;
        mFloatDisplayView = this;
        LayoutInflater.from(context).inflate(R.layout.float_display_windows, this);
    }
    
    /**
     * Must run once after construction. It claims the first free slot in FloatDisplayViewIndex
     * and adds one to the count; for example, with slot 1 taken it claims slot 0. initData must run
     * before initView, because initView picks the visible video view from the engine type. Always
     * returns true.
     */
    public boolean intPlayer(WindowManager windowManager, 
    		WindowManager.LayoutParams wmParams, boolean forceUseFfmepg, 
    		String url, int playFileType, boolean isLanuchFramThreedParty, 
    		int currentPlayFileIndex, long position) {
    	// The params object is kept and changed in place by every move and resize, and then handed
    	// back to the WindowManager.
    	mWindowManager = windowManager;
    	mWmParams = wmParams;
		mForceUseFfmpeg = forceUseFfmepg;
		mPlayUrl = url;
		mPlayFileType = playFileType;
		mLanuchFramThreedParty = isLanuchFramThreedParty;
		mCurrentPlayListIndex = currentPlayFileIndex;
		// Start position, used by onPrepared for sources that are not list entries, so that
		// playback resumes there.
		mCurrentPosition = position;
		mIndex = 0;
		// Scans from slot 0 and takes the first null entry. For example, with slot 0 taken and
		// slot 1 free, mIndex becomes 1.
		while (FloatDisplayViewIndex.mFloatViews[mIndex] != null) {
			mIndex++;
		}
		FloatDisplayViewIndex.mFloatViews[mIndex] = this;
		FloatDisplayViewIndex.mCurrentNumber++;
		initData();
		initView();	
    	return true;
    }
    
	/**
	 * Resets playback and touch state. The engine type comes only from the force flag: ffmpeg (2)
	 * when it is set, otherwise the Android player (1).
	 */
	private void initData() {
		Log.i(TAG,"initData() ");
        mMediaPlayerEngineState = MEDIA_PLAYER_IDLE;
        mVideoCanSeek = true;
		mPlayEndAction = PLAYEND_RETURN;		
		if(mForceUseFfmpeg) {
			mMediaPlayerEngineType = 2;
		}
		else {
			mMediaPlayerEngineType = 1;
		}
		
		mWindowScale = 1.0f;	
		mIsHorizontalScroll = false;			
		mTouchMode = NONE;
	}	
	
	/**
	 * Looks up the child views and registers a callback on both surface holders. The engine is
	 * built when the visible view's surface is created, so this method only needs to choose which
	 * view is shown.
	 */
	private void initView() {
        mAndroidVideoViewLayout = findViewById(R.id.float_android_videoview_layout);
        mAndroidVideoView = findViewById(R.id.float_android_videoview);
		mAndroidSurfaceHolder = mAndroidVideoView.getHolder();
		mAndroidSurfaceHolder.addCallback(mAndroidSHCallback);
		mAndroidSurfaceHolder.setFixedSize(SURFACEVIEW_WIDTH, SURFACEVIEW_HEIGHT);
		// The Android player's holder uses push buffers, while the ffmpeg holder below uses the
		// hardware type.
		mAndroidSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		mFfmpegVideoViewLayout = findViewById(R.id.float_ffmpeg_videoview_layout);
		mFfmpegVideoView = findViewById(R.id.float_ffmpeg_videoview);
		mFfmpegSurfaceHolder = mFfmpegVideoView.getHolder();
		mFfmpegSurfaceHolder.addCallback(mFfmpegSHCallback);
        mFfmpegSurfaceHolder.setFixedSize(SURFACEVIEW_WIDTH, SURFACEVIEW_HEIGHT);
        mFfmpegSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
		
        // perpareVideo gives mSurfaceHolder to the engine, so mVideoView and mSurfaceHolder must
        // belong to the same view as the engine type.
        if(mMediaPlayerEngineType == 1) {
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
    	
		mContorlPanle = findViewById(R.id.float_control_info_panle);
		mCurrentPositionText = findViewById(R.id.float_time);
		mPlaySeekBar = findViewById(R.id.float_speed_bar);
		mPlaySeekBar.setMax(maxValueOfSeekBar);	
		
		mLastBtn = findViewById(R.id.float_last);		
		mPlayBtn = findViewById(R.id.float_play_pause);
		mNextBtn = findViewById(R.id.float_next);		
		mCloseBtn = findViewById(R.id.float_close);		
		mSwitchBtn = findViewById(R.id.float_switch);		
		mPromptText = findViewById(R.id.float_notify_message);
		mPromptText.setVisibility(View.GONE);
		
		mLoadingOrBufferingLayout = findViewById(R.id.float_loading);
		mLoadingOrBufferingPBar = findViewById(R.id.float_loading_bar);
		mLoadingOrBufferingTextView = findViewById(R.id.float_loading_txt);
		mLoadingOrBufferingLayout.setVisibility(View.GONE);
		
		// The detector is used only for double taps. onTouchEvent passes every event to it after
		// its own handling.
		mGestureDetector = new GestureDetector(mOnGestureDetectorListener);
		// Being clickable makes super.onTouchEvent consume ACTION_DOWN, so the later MOVE and UP
		// events of the gesture still arrive here.
		setClickable(true);
		
		mPlaySeekBar.setOnSeekBarChangeListener(mOnPlayerSeekBarListener);
		mLastBtn.setOnClickListener(mOnLastBtnListener);
		mPlayBtn.setOnClickListener(mOnPlayBtnListener);
		mNextBtn.setOnClickListener(mOnNextBtnBtnListener);
		mSwitchBtn.setOnClickListener(mOnFloatDisplayWindowBtnListener);
		mCloseBtn.setOnClickListener(mOnCloseDisplayWindowBtnListener);
		
        // Local files use the configured end action and become non-seekable when their extension
        // is SWF.
        if(mPlayFileType == FloatDisplayView.PLAY_LOCALFILE) {
        	mPlayEndAction = Constants.playEndAction;
        	
    		// The extension is upper-cased and then compared without regard to case, so "swf" and
    		// "SWF" both match.
    		if(FileUtil.extension(mPlayUrl).toUpperCase().equalsIgnoreCase("SWF")) {
    			mVideoCanSeek = false;
    		}
        }
        else if(mPlayFileType == FloatDisplayView.PLAY_NETWORK_NOTCAN_SEEK) {
        	mVideoCanSeek = false;
        	mIsNetWorkFile = true;
        }
        else {
        	mVideoCanSeek = true;
        	mIsNetWorkFile = true;
        }
        
		// Third-party and network sources have no playlist, so the index is set to 0 and both
		// navigation buttons are disabled and hidden.
		if(mLanuchFramThreedParty || mPlayFileType == PLAY_NETWORK_NOTCAN_SEEK 
				|| mPlayFileType == PLAY_NETWORK_CAN_SEEK) {
			mCurrentPlayListIndex = 0;
			mLastBtn.setClickable(false);
			mNextBtn.setClickable(false);
			mLastBtn.setBackgroundResource(R.drawable.float_last_disable);
			mNextBtn.setBackgroundResource(R.drawable.float_next_disable);

			mLastBtn.setVisibility(View.GONE);
			mNextBtn.setVisibility(View.GONE);
		}
		
		// At the first entry the previous button shows its disabled image and ignores clicks.
		if (mCurrentPlayListIndex == 0) {
			mLastBtn.setClickable(false);
			mLastBtn.setBackgroundResource(R.drawable.float_last_disable);
		}
		else {
			mLastBtn.setClickable(true);
			mLastBtn.setBackgroundResource(R.drawable.float_last_selector);
		}	
		
		// The next button is disabled at the last list entry. For example, with 5 entries, index 4
		// disables it and index 3 enables it.
		if (!mLanuchFramThreedParty && mPlayFileType == PLAY_LOCALFILE) {

			if (mCurrentPlayListIndex == MainActivity.mVideoListData.size() - 1) {
				mNextBtn.setClickable(false);
				mNextBtn.setBackgroundResource(R.drawable.float_next_disable);
			}
			else {
				mNextBtn.setClickable(true);
				mNextBtn.setBackgroundResource(R.drawable.float_next_selector);
			}
		}
	}	


	/**
	 * Shows or hides the control panel, time, play, switch and close views together; the previous
	 * and next buttons are not touched. The play button shows the pause image only while the
	 * engine is STARTED.
	 */
	private void displayContorlPanle(boolean show) {
		if (show) {
			mContorlPanle.setVisibility(View.VISIBLE);
			mCurrentPositionText.setVisibility(View.VISIBLE);
			mSwitchBtn.setVisibility(View.VISIBLE);
			mCloseBtn.setVisibility(View.VISIBLE);
			mPlayBtn.setVisibility(View.VISIBLE);
			if (mMediaPlayerEngineState == FloatDisplayView.MEDIA_PLAYER_STARTED) {
				mPlayBtn.setBackgroundResource(R.drawable.float_pause_selector);
			}
			else {
				mPlayBtn.setBackgroundResource(R.drawable.float_play_selector);
			}
		}
		else {		
			mContorlPanle.setVisibility(View.GONE);
			mCurrentPositionText.setVisibility(View.GONE);
			mPlayBtn.setVisibility(View.GONE);
			mSwitchBtn.setVisibility(View.GONE);
			mCloseBtn.setVisibility(View.GONE);
		}			
	}
	
	/**
	 * Makes the longer side of the video 90% of the screen's shorter side and derives the other
	 * side from the video's shape. It centres the window horizontally and stores the result as the
	 * base size for zooming. For example, on a 1080x1920 screen the reference is 972; a 1280x720
	 * video gives a 972x546 window at x = 54.
	 */
	private void initDisplayPositionAndSize(boolean doubleclick) {
		getDisplayMetrics();
		int ref = Math.min(mScreenWidth, mScreenHeight) * 90 /100;
		// Square or zero-sized videos take the else branch. There a zero height falls back to
		// 16:9, giving 972 high by 1728 wide for a reference of 972.
		if(mVideoWidth > mVideoHeight) {
			mWmParams.width = ref;
			if(mVideoWidth > 0) {
				mWmParams.height = mWmParams.width * mVideoHeight / mVideoWidth;
			}
			else {
				mWmParams.height = mWmParams.width * 9 / 16;
			}
		}
		else {
			mWmParams.height = ref;
			if(mVideoHeight > 0) {
				mWmParams.width = mWmParams.height * mVideoWidth / mVideoHeight;
			} else {			
				mWmParams.width = mWmParams.height * 16 / 9;
			}
		}
		mOrgWidth = mWmParams.width;
		mOrgHeight = mWmParams.height;
		// Stored as height over width: 720/1280 = 0.5625. A zero width uses 9/16, which is the
		// same value.
		if(mVideoWidth > 0) {
			mWidthHeightRatio = (float)mVideoHeight / (float)mVideoWidth;
		}
		else {
			mWidthHeightRatio = 9.f/16;
		}
		
		mWmParams.x = (mScreenWidth - mWmParams.width) / 2;

		// Only a double tap moves the window to 38 dp from the top. Other calls keep the current
		// y.
		if(doubleclick){
			mWmParams.y = DeviceUtil.dip2px(mContext, 38);
		}
		Log.i(TAG,"OrgWxH = "+mOrgWidth+" x "+ mOrgHeight+ " mWidthHeightRatio="+mWidthHeightRatio);
		Log.i(TAG,"ViedoWxH= "+mVideoWidth+" x "+ mVideoHeight);
		Log.i(TAG,"x= "+mWmParams.x+" y= "+mWmParams.y);
		
		mVideoView.setVideoScale(mWmParams.width, mWmParams.height);
        mVideoView.invalidate();
        
		// The window is back at its base size, so the zoom scale returns to 1.
		mWindowScale = 1.f;
		FloatDisplayViewIndex.mHeight[mIndex] = mWmParams.height;
		FloatDisplayViewIndex.mXPoint[mIndex] = mWmParams.x;
		FloatDisplayViewIndex.mYPoint[mIndex] = mWmParams.y;
	}

	/**
	 * Lets at most half of the window go past any screen edge. For example, with a 600 px wide
	 * window on a 1080 px screen, x is kept between -300 and 780. The clamped values are then
	 * copied into the shared index arrays.
	 */
	private void modifyDisplayPosition() {
		if(mWmParams.x < -mWmParams.width/2) {
			mWmParams.x = -mWmParams.width/2;
		}
		else if(mWmParams.x > mScreenWidth - mWmParams.width/2) {
			mWmParams.x = mScreenWidth - mWmParams.width/2;
		}

		if(mWmParams.y < -mWmParams.height/2) {
			mWmParams.y = -mWmParams.height/2;
		}
		else if(mWmParams.y > mScreenHeight - mWmParams.height/2) {
			mWmParams.y = mScreenHeight - mWmParams.height/2;
		}
		FloatDisplayViewIndex.mXPoint[mIndex] = mWmParams.x;
		FloatDisplayViewIndex.mYPoint[mIndex] = mWmParams.y;
		FloatDisplayViewIndex.mWidth[mIndex] = mWmParams.width;
		FloatDisplayViewIndex.mHeight[mIndex] = mWmParams.height;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i(TAG,"onConfigurationChanged()..");
	    getDisplayMetrics();
	    // Before intPlayer has run there are no params or window manager, so only the metrics are
	    // refreshed.
	    if((mWmParams == null) || (mWindowManager == null)) return;
	    
	    if(mWmParams.width > mScreenWidth) {
	    	mWmParams.width = mScreenWidth;
	    	mWmParams.height =(int)(mWidthHeightRatio*mScreenWidth);
	    }
	    modifyDisplayPosition();
	    mVideoView.setVideoScale(mWmParams.width, mWmParams.height);
	    
        // Any exception from updateViewLayout is swallowed, so the stored params and shared arrays
        // still change even when the window is not updated.
        try{
		    mWindowManager.updateViewLayout(this, mWmParams);
		}catch (Exception ex) {
		}
		FloatDisplayViewIndex.mXPoint[mIndex] = mWmParams.x;
		FloatDisplayViewIndex.mYPoint[mIndex] = mWmParams.y;
		FloatDisplayViewIndex.mWidth[mIndex] = mWmParams.width; 	
		FloatDisplayViewIndex.mHeight[mIndex] = mWmParams.height;		
	}	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mTouchCurrentX = event.getRawX();
		// The raw y is reduced by 25 pixels before it is used for placement.
		mTouchCurrentY = event.getRawY() - 25;	
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN: 
			mTouchMode = NONE;
			mTouchStartX = event.getX();
			mTouchStartY = event.getY();		 
			break;
		// A second finger enters ZOOM only if the two fingers are more than 10 px apart. Otherwise
		// the mode stays as it was.
		case MotionEvent.ACTION_POINTER_DOWN: //多点触摸
		   	mOldTwoPointDist = spacing(event);
		   	if (mOldTwoPointDist > 10f) {
		   		mTouchMode = ZOOM;
		   	}
			break;
		case MotionEvent.ACTION_UP:
			// Lifting without a drag or zoom toggles the panel. When it is shown, any pending hide
			// is cancelled and a new one is queued for 5 s later.
			if (mTouchMode == NONE) {
				if (mContorlPanle.isShown()) {		        			
				    displayContorlPanle(false);	
				}
				else {
					mHandler.removeMessages(F_HideContorlBar);
					displayContorlPanle(true);			
					mHandler.sendEmptyMessageDelayed(F_HideContorlBar, 5000);
				}
			} 
			else if (mTouchMode == DRAG) {
				mWmParams.x = (int)(mTouchCurrentX - mTouchStartX );
				mWmParams.y = (int)(mTouchCurrentY - mTouchStartY );
				modifyDisplayPosition();
			    try{
				    mWindowManager.updateViewLayout(this, mWmParams);
				}catch (Exception ex) {
				}
			}
			// Clearing the mode here means a double tap, whose UP arrives in DOUBLE_CLICK, neither
			// toggles the panel nor moves the window.
			mTouchMode = NONE;
			mTouchStartX = mTouchStartY = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// A zoom step happens only after the finger distance has changed by more than 10 px
			// since the last step. spacing throws if the second pointer is gone, and the catch
			// then skips this event.
			if (mTouchMode == ZOOM) {
				try{
					mCurrentTwoPointDist = spacing(event);
				}catch(Exception e){
					break;
				}
				float oldWidth = mWmParams.width;
				Log.i(TAG," dest:"+(mCurrentTwoPointDist - mOldTwoPointDist)
						+" oldWidth:"+oldWidth+" HalfmOrgWidth"+mOrgWidth/2);
				mNeedUpdateSize = false;
				// Growing: a width below the screen width is multiplied by 1.05, so 600 becomes
				// 630. At or above the screen width, the params width is set to the screen width
				// minus 10 dp and no resize is applied from this step.
				if (mCurrentTwoPointDist - mOldTwoPointDist > 10f) {
					if(oldWidth < mScreenWidth) {
						mNeedUpdateSize = true;
						oldWidth *= (1+ZOOM_SCALE);
					}
					else {
						mWmParams.width = mScreenWidth - DeviceUtil.dip2px(mContext, 10);
					}
				    mOldTwoPointDist = mCurrentTwoPointDist;
				    mWindowScale = oldWidth /mOrgWidth;
				}
				else if (mCurrentTwoPointDist - mOldTwoPointDist < -10f) {
					// Shrinking: a width above two thirds of mOrgWidth is multiplied by 0.95.
					// Otherwise it stops at that floor; for example, with mOrgWidth 972 the floor
					// is 648.
					if(oldWidth > (mOrgWidth*2/3)) {
						mNeedUpdateSize = true;
						oldWidth *= (1-ZOOM_SCALE);
					}
					else {
						oldWidth = (mOrgWidth*2/3);
						mWmParams.width = mOrgWidth*2/3;
					}
				    mOldTwoPointDist = mCurrentTwoPointDist;
				    mWindowScale = oldWidth /mOrgWidth;
				} 
				Log.i(TAG,"mWindowScale= "+mWindowScale);
				// The height follows the width through the stored ratio, and the panel is hidden
				// so it does not cover the resized video.
				if(mNeedUpdateSize) {				
					mWmParams.width = (int)oldWidth;
					mWmParams.height = (int)(mWidthHeightRatio*oldWidth);
					mVideoView.setVideoScale(mWmParams.width, mWmParams.height);
	            	if (mContorlPanle.isShown()) {		        			
	            		displayContorlPanle(false);	
	            	}	
				}
			}
			else if(Math.abs(mTouchStartX - event.getX()) > 10
					|| Math.abs(mTouchStartY - event.getY()) > 10) { 
				if (mContorlPanle.isShown()) {		        			
				    displayContorlPanle(false);	
				}		
				mWmParams.x = (int)(mTouchCurrentX - mTouchStartX );
				mWmParams.y = (int)(mTouchCurrentY - mTouchStartY );
				modifyDisplayPosition();
			    try{
				    mWindowManager.updateViewLayout(this, mWmParams);
				}catch (Exception ex) {
				}
				mTouchMode = DRAG;
			}
			// Every MOVE copies the current window position and size into the shared arrays,
			// whichever branch ran.
			FloatDisplayViewIndex.mXPoint[mIndex] = mWmParams.x;
			FloatDisplayViewIndex.mYPoint[mIndex] = mWmParams.y;
			FloatDisplayViewIndex.mWidth[mIndex] = mWmParams.width; 
			FloatDisplayViewIndex.mHeight[mIndex] = mWmParams.height;			 
			break;
		}
		// The detector sees the event after the switch above. On the second tap of a double tap,
		// ACTION_DOWN first resets the mode to NONE and the detector then sets DOUBLE_CLICK.
		mGestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
	
	/**
	 * A double tap sets the mode that makes the following ACTION_UP do nothing, then restores the
	 * window to its base size, centred and 38 dp from the top.
	 */
	private GestureDetector.SimpleOnGestureListener mOnGestureDetectorListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			Log.i(TAG, "onDoubleTap() ");
			mTouchMode = DOUBLE_CLICK;
            initDisplayPositionAndSize(true);
			return super.onDoubleTap(e);
		}
	};
	

	/**
	 * Seek bar progress maps to a time as progress percent of mDuration. For example, progress 40
	 * of a 600000 ms video gives 240000 ms. The seek itself happens only on release.
	 */
	private SeekBar.OnSeekBarChangeListener mOnPlayerSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			Log.i(TAG,"seekBar.onStopTrackingTouch()");
			if (mVideoCanSeek) {
				int progress = seekBar.getProgress();
				int time = 0;
				try {
					if (mDuration > 0) time = (int)(1.0*progress/100*mDuration);
				}catch(Exception ex) {
				}
				mCurrentPositionText.setText(TimeUtil.formatDuration(time)
						+ "/" + mDurationText);

				// After seeking, the flag is cleared so the refresh loop updates the display
				// again, and the panel is set to hide 5 s from now.
				seekToVideo(time);
				mIsHorizontalScroll = false;	
				mHandler.removeMessages(F_HideContorlBar);
				mHandler.sendEmptyMessageDelayed(F_HideContorlBar, 5000);
			}
			else {
				showPromptText(getResources().getString(R.string.console_cannot_seek));
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			Log.i(TAG,"seekBar.onStartTrackingTouch()......");
			// For non-seekable media the flag stays false, so dragging the bar does not update the
			// time label and releasing it shows the cannot-seek prompt.
			if (mVideoCanSeek) {
				mIsHorizontalScroll = true;
			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// While the user drags, the label previews the target time. The engine position does
			// not change until onStopTrackingTouch.
			if (mIsHorizontalScroll) {
				int progress2 = seekBar.getProgress();
				int time = 0;
				try {
					if (mDuration > 0) time = (int)(1.0*progress2/100*mDuration);
				}catch(Exception ex) {
				}
				mCurrentPositionText.setText(TimeUtil.formatDuration(time)
						+ "/" + mDurationText);
			}
		}
	};

	// 关闭小视频悬浮窗口
	private View.OnClickListener mOnCloseDisplayWindowBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i(TAG,"mFloatDisplayWindowBtn.onClick()");	
            
			// Stops and releases the engine first, so its state is STOPPED before the position is
			// saved and the window is removed.
			releaseMediaPlayerEngine();
			if(!mLanuchFramThreedParty && mPlayFileType == PLAY_LOCALFILE
					&& MainActivity.mVideoListData != null) {
			    // The position is saved under the entry's index() value, not under its place in
			    // the list. The entry is found through the global Constants.currentPlayFileIndex.
			    int index = MainActivity.mVideoListData.get(Constants.currentPlayFileIndex).index();
			    VideoDataUtil.setLastPosition(index, mCurrentPosition);
		    }
			if(mMediaPlayerEngine!=null){
				mMediaPlayerEngine.release();
			}			
			mMediaPlayerEngine = null; 
			
			if (mWindowManager != null) {
		    	try {   
					mWindowManager.removeView(mFloatDisplayView);
				} catch (Exception ex) {
				}
				// The shared window count is decremented but not below zero, and this view's slot
				// is cleared in both branches.
				if(FloatDisplayViewIndex.mCurrentNumber>0) {
				    FloatDisplayViewIndex.mCurrentNumber --;
				    FloatDisplayViewIndex.mFloatViews[mIndex] = null;
				}
				else {
					FloatDisplayViewIndex.mCurrentNumber = 0;
				    FloatDisplayViewIndex.mFloatViews[mIndex] = null;
				}
			}			
		}
	};
	
    // 重新启动Player。
	private View.OnClickListener mOnFloatDisplayWindowBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i(TAG,"mFloatDisplayWindowBtn.onClick()......");	
            
			// Tears down the engine and window in the same way as the close button, then hands
			// playback to the full-screen activity.
			releaseMediaPlayerEngine();
			if(!mLanuchFramThreedParty && mPlayFileType == PLAY_LOCALFILE
					&& MainActivity.mVideoListData != null) {
				int index = MainActivity.mVideoListData.get(mPlayingIndex).index();
				VideoDataUtil.setLastPosition(index, mCurrentPosition);				
			}
			if(mMediaPlayerEngine!=null){
				mMediaPlayerEngine.release();
			}			
			mMediaPlayerEngine = null; 

			if (mWindowManager != null) {
		    	try {   
					mWindowManager.removeView(mFloatDisplayView);
				} catch (Exception ex) {
				}
				if(FloatDisplayViewIndex.mCurrentNumber>0) {
				    FloatDisplayViewIndex.mCurrentNumber --;
				    FloatDisplayViewIndex.mFloatViews[mIndex] = null;
				}
				else {
					FloatDisplayViewIndex.mCurrentNumber = 0;
				    FloatDisplayViewIndex.mFloatViews[mIndex] = null;
				}
			}			

			// The activity gets the URL as intent data plus the playing index, the last position,
			// whether ffmpeg was in use, and a launch source of 1.
			Uri uri = Uri.parse(mPlayUrl);
			Bundle bundle = new Bundle();
            bundle.putInt("playing_index", mPlayingIndex);
			bundle.putLong("lastPlayPositon", mCurrentPosition);
			bundle.putBoolean("force_useffmpeg_play", mMediaPlayerEngineType == 2);
			bundle.putInt("lanuch_from", 1);			
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setClass(mContext, MediaDisplayActivity.class);
			// NEW_TASK is required because the activity is started from the application context
			// rather than from an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			intent.putExtras(bundle);
			mContext.getApplicationContext().startActivity(intent);   
		
		}
	};	
	
	private View.OnClickListener mOnPlayBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i(TAG,"mPlayBtn.onClick()......");		
			// STARTED pauses and PAUSED resumes, changing the button image to match. Other states
			// are ignored, except IDLE after completion as described below.
			switch (mMediaPlayerEngineState) {
			case MEDIA_PLAYER_STARTED:
				mPlayBtn.setBackgroundResource(R.drawable.float_play_selector);
		        pausePlayVideo();
				break;
			case MEDIA_PLAYER_PAUSED:
				mPlayBtn.setBackgroundResource(R.drawable.float_pause_selector);
	
		        startPlayVideo();
				break;
			case MEDIA_PLAYER_IDLE: 
				// After a file ends with the do-nothing end action, pressing play starts the same
				// list entry again through F_PlayFile after 1 s.
				if (mPlayEndAction == PLAYEND_NODO && mPlayFileType == PLAY_LOCALFILE) {
					// 点击停止后的播放按钮，需要从头开始播放
					if(mHandler != null) {
			        	Message msg = Message.obtain();
					    msg.what = F_PlayFile;
					    msg.arg1 = mCurrentPlayListIndex;
					    mHandler.sendMessageDelayed(msg, 1000);
	                 }
				}
			break;
			}
		}
	};	

	private OnClickListener mOnLastBtnListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i(TAG,"mLastBtn.onClick()......");
	        if(mHandler != null) {
	            // Clicks only post a message; the list step is done in mHandler's F_PlayLast case.
	            mHandler.sendEmptyMessageDelayed(F_PlayLast, 0);
	         }			
		}
	};

	private OnClickListener mOnNextBtnBtnListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i(TAG,"mNextBtn.onClick()......");
            if(mHandler != null) {
			    // The list step is done in mHandler's F_PlayNext case.
			    mHandler.sendEmptyMessageDelayed(F_PlayNext, 0);
			}
		}		
	};

    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * built this view. Engine callbacks use it to move exits and list steps onto that thread.
     */
    Handler mHandler=new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
    		String s = "";
            switch(msg.what) {
            case F_HideContorlBar:
    	    	// A pending hide is ignored while the user is dragging the seek bar.
    	    	if (!mIsHorizontalScroll) {
    			    displayContorlPanle(false);
    	    	}
            	break;
            // Reschedules itself every second once started, while the window is shown. A position
            // of -1 means the engine is not playing, and the display is left unchanged. Progress is
            // position*100/duration; for example, 900000 ms of 3600000 ms gives 25.
            case F_RefreshCurrentPosition:
    	    	if (mVideoCanSeek || mPlayFileType == PLAY_LOCALFILE){
    	    		if(!mIsHorizontalScroll) {
    	    		    mCurrentPosition  = getCurrentPosition();
    	    		    if (mCurrentPosition >= 0) {
       	        	        mCurrentPositionText.setText(TimeUtil.formatDuration(mCurrentPosition) + "/"
       			    		    + mDurationText);
    	                    int value = 0;
    	                    try{
    	                    	if(mDuration > 0) value = (int)(1.0*mCurrentPosition*100/mDuration);
    	                    }catch(Exception ex) {
    	                    }
            	            mPlaySeekBar.setProgress(value);
    	    		    }
    	    		}   		
    	    	}
    	        
    	        if( mHandler != null && isAttachedToWindow()) {
    	            mHandler.sendEmptyMessageDelayed(F_RefreshCurrentPosition,1000);
    	        }
            	break;	        
            case F_HidePromptText:
    	    	hidePromptText();
            	break;
            // Saves the position of the entry being left, clears the force flag so the new file
            // starts on the Android engine, and switches to entry arg1. It then updates both
            // navigation buttons with the same rules as initView.
            case F_PlayFile:
    			if(mPlayFileType == PLAY_LOCALFILE){
    				if(!mLanuchFramThreedParty && MainActivity.mVideoListData != null) {
    					mPlayingIndex = Constants.currentPlayFileIndex;
    					int index = MainActivity.mVideoListData.get(mPlayingIndex).index();
    					VideoDataUtil.setLastPosition(index, mCurrentPosition);				
    				}
    				mForceUseFfmpeg = false;
    				replay(msg.arg1);
    				
    				if(mCurrentPlayListIndex == 0) {
    					mLastBtn.setClickable(false);
    					mLastBtn.setBackgroundResource(R.drawable.float_last_disable);
    				}
    				else {
    					mLastBtn.setClickable(true);
    					mLastBtn.setBackgroundResource(R.drawable.float_last_selector);
    				}	
    				
    				if (mPlayFileType == PLAY_LOCALFILE) {						
    					if (mCurrentPlayListIndex == MainActivity.mVideoListData.size()-1) {
    						mNextBtn.setClickable(false);
    						mNextBtn.setBackgroundResource(R.drawable.float_next_disable);
    					}
    					else {
    						mNextBtn.setClickable(true);
    						mNextBtn.setBackgroundResource(R.drawable.float_next_selector);
    					}
    				}					
    			}
            	break;       	
            // Moves back one entry only when not at the first. At the first entry s stays empty,
            // so an empty prompt is shown for 2 s. The position of the current entry is saved in
            // either case.
            case F_PlayLast:
    		    if(mPlayFileType == PLAY_LOCALFILE){
    				if(!mLanuchFramThreedParty && MainActivity.mVideoListData != null) {
    					mPlayingIndex = Constants.currentPlayFileIndex;
    					int index = MainActivity.mVideoListData.get(mPlayingIndex).index();
    					VideoDataUtil.setLastPosition(index, mCurrentPosition);				
    				}				
    				if( mCurrentPlayListIndex > 0) {
      				    mForceUseFfmpeg = false;
    					mCurrentPlayListIndex--;
    					s = getResources().getString(R.string.console_last);
    				    replay(mCurrentPlayListIndex);
    		   
    				    if(mCurrentPlayListIndex == 0) {
    					    mLastBtn.setClickable(false);
    					    mLastBtn.setBackgroundResource(R.drawable.float_last_disable);
    				    }
    				    else {
    				    	mLastBtn.setClickable(true);
    				    	mLastBtn.setBackgroundResource(R.drawable.float_last_selector);
    				    }	
    				
    			        if (mPlayFileType == PLAY_LOCALFILE) {				
    				        if (mCurrentPlayListIndex == MainActivity.mVideoListData.size()-1) {
    					        mNextBtn.setClickable(false);
    					        mNextBtn.setBackgroundResource(R.drawable.float_next_disable);
    				        }
    				        else {
    				        	mNextBtn.setClickable(true);
    				        	mNextBtn.setBackgroundResource(R.drawable.float_next_selector);
    				        }
    			        }						
    			    }
    			}

    			showPromptText(s);
            	break;
            // Moves forward one entry only when not at the last; at the last entry s stays empty
            // and only the buttons are refreshed.
            case F_PlayNext:
			    if(mPlayFileType == PLAY_LOCALFILE){
				    if(!mLanuchFramThreedParty && MainActivity.mVideoListData != null) {
					    mPlayingIndex = Constants.currentPlayFileIndex;
					    int index = MainActivity.mVideoListData.get(mPlayingIndex).index();
					    VideoDataUtil.setLastPosition(index, mCurrentPosition);				
				    }				
				    if( mCurrentPlayListIndex < MainActivity.mVideoListData.size()-1) {
      				    mForceUseFfmpeg = false;
				        mCurrentPlayListIndex++;
				        s = getResources().getString(R.string.console_next);
				        replay(mCurrentPlayListIndex);
				    }
				
				    if(mCurrentPlayListIndex == 0) {
					    mLastBtn.setClickable(false);
					    mLastBtn.setBackgroundResource(R.drawable.float_last_disable);
				    }
				    else {
					    mLastBtn.setClickable(true);
					    mLastBtn.setBackgroundResource(R.drawable.float_last_selector);
				    }	
				
				    if (mPlayFileType == PLAY_LOCALFILE) {						
					    if (mCurrentPlayListIndex == MainActivity.mVideoListData.size()-1) {
						    mNextBtn.setClickable(false);
						    mNextBtn.setBackgroundResource(R.drawable.float_next_disable);
					    }
					    else {
						    mNextBtn.setClickable(true);
						    mNextBtn.setBackgroundResource(R.drawable.float_next_selector);
					    }
				    }						
			    }
			    
				showPromptText(s);
				
            	break;          	
            // If the ffmpeg flag is set and the Android engine was active, this switches to the
            // ffmpeg view; its new surface then creates and prepares a type 2 engine. If ffmpeg
            // was already active, a new type 2 engine is made and prepared on the surface the
            // ffmpeg view has. Without the flag, the window is removed and its slot freed.
            case F_Exited:
            	Log.i(TAG,"F_Exited MediaPlay.");	
            	// The engine is released before any switch or removal, so the surface callbacks or
            	// the branch below can build a new one.
            	if(mMediaPlayerEngine!=null){
    				mMediaPlayerEngine.release();
    			}
    			mMediaPlayerEngine = null;
                                
                if (mForceUseFfmpeg) {
                	if(mMediaPlayerEngineType == 1) {
                		mForceUseFfmpeg = false;
                		mMediaPlayerEngineType = 2;
                        if(mMediaPlayerEngineType == 1) {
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
                	else {
						mVideoView = mFfmpegVideoView;
                       	mSurfaceHolder = mFfmpegSurfaceHolder;
						initMediaPlayerEngine();
						perpareVideo();
                	}
                }
                else {                	
				    // With no ffmpeg retry pending, the window is removed and its slot and count
				    // are freed, as the close button does.
				    if (mWindowManager != null) {
			    	    try {   
						    mWindowManager.removeView(mFloatDisplayView);
					    } catch (Exception ex) {
					    }			
					    if(FloatDisplayViewIndex.mCurrentNumber>0) {
					        FloatDisplayViewIndex.mCurrentNumber --;
					        FloatDisplayViewIndex.mFloatViews[mIndex] = null;
					    }
					    else {
						    FloatDisplayViewIndex.mCurrentNumber = 0;
					        FloatDisplayViewIndex.mFloatViews[mIndex] = null;
					    }
				    }
                }
               
                // Returning to IDLE lets onCompletion queue a new exit later.
                mMediaDisplayActivityState = MediaDisplayActivityState.IDLE;
            
            	break;
            // Pushes the current mWmParams to the WindowManager. The surface callbacks post it
            // after removing any pending copy, so several changes in a row cause one update.
            case F_RefreshWindowSize:{
             	try{
    				if(mWindowManager != null) {
						mWindowManager.updateViewLayout(mFloatDisplayView, mWmParams);
    				}
    			}catch (Exception ex) {
    			}   
            }	        		   
          	break;
            case F_Exiting:{
        	    Log.i(TAG,"F_Exiting MediaPlay");	      
  	            // Stops the engine and saves the list entry's position but leaves the window in
  	            // place.
  	            releaseMediaPlayerEngine();		   
		        if (!mLanuchFramThreedParty && mPlayFileType == PLAY_LOCALFILE
		        		&& MainActivity.mVideoListData != null) {
			        mPlayingIndex = Constants.currentPlayFileIndex;
			        int index = MainActivity.mVideoListData.get(mPlayingIndex).index();
			        VideoDataUtil.setLastPosition(index, mCurrentPosition);				
                }
            }
            	break;        	
          	default:
          		Log.i(TAG,"handleMessage()/Undefined Message: " + msg.what);
          		break;
            }
            // The base Handler implementation is still called after each case.
            super.handleMessage(msg);
        }

		
    };  
	
	

	/**
	 * Callbacks for the Android player's surface. Its creation builds an engine of the current
	 * type and prepares it with the current URL.
	 */
	SurfaceHolder.Callback mAndroidSHCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.i(TAG,
					"mAndroidSHCallback surfaceCreated");
			initMediaPlayerEngine();
			perpareVideo();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			Log.i(TAG,
					"mAndroidSHCallback surfaceChanged WxH:" + width
							+ "x" + height);
        	// Removing pending copies before posting means a burst of surface changes produces a
        	// single layout update.
        	if( mHandler != null) {
        		mHandler.removeMessages(F_RefreshWindowSize);
        		mHandler.sendEmptyMessageDelayed(F_RefreshWindowSize,  0);
        	}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.i(TAG,
					"mAndroidSHCallback surfaceDestroyed");
		}

	};

	/**
	 * Same handling for the ffmpeg view's surface. The ffmpeg fallback relies on this creation
	 * callback to build and prepare the type 2 engine.
	 */
	SurfaceHolder.Callback mFfmpegSHCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.i(TAG,
					"mFfmpegSHCallback surfaceCreated()......");						
			initMediaPlayerEngine();
			perpareVideo();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w,
				int h) {
			Log.i(TAG,
					"mFfmpegSHCallback surfaceChanged()."
							+ "WxH:" + w + "x" + h);
        	if( mHandler != null) {
        		mHandler.removeMessages(F_RefreshWindowSize);
        		mHandler.sendEmptyMessageDelayed(F_RefreshWindowSize, 0);
        	}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.i(TAG,
					"mFfmpegSHCallback surfaceDestroyed()");
		}
	};	
	
	
	/**
	 * Only acts on local files, setting the global index. A list file sets the global play URL,
	 * built as the entry's path + '/' + its file name; a third party's file is played again. Each
	 * call resets the retry count and falls back to the Android engine unless ffmpeg is forced.
	 */
	public void replay(int playIndex ) 	{
		// The global index is set first, so every later save that reads
		// Constants.currentPlayFileIndex refers to the new entry.
		Constants.currentPlayFileIndex = playIndex;
	    mCurrentPlayListIndex = playIndex;
	    
		if(mPlayFileType == PLAY_LOCALFILE){
		    if(!mLanuchFramThreedParty) {
		        mPlayUrl = Constants.playUrl = 
			    	MainActivity.mVideoListData.get
			    	(mCurrentPlayListIndex).path()+'/'+ MainActivity.mVideoListData.get(mCurrentPlayListIndex).fileName();
		    }
		    Log.i(TAG, "currentPlayFileIndex:"+mCurrentPlayListIndex+" mPlayUrl:"+mPlayUrl); 
		    // Seekability is worked out again for each file; SWF files cannot seek.
		    String fileFormat = FileUtil.extension(mPlayUrl).toUpperCase();
		    mVideoCanSeek = true;
		    if ((fileFormat.equals("SWF"))) {
	    	    mVideoCanSeek  = false;
	        }
		    
	        // The old engine is released before the views change, so no engine keeps drawing to a
	        // surface that is being hidden.
	        releaseMediaPlayerEngine();
			if(mMediaPlayerEngine!=null){
				mMediaPlayerEngine.release();
			}
			mMediaPlayerEngine  = null;

			mFfmpegVideoView.setVisibility(View.GONE);
	    	mAndroidVideoView.setVisibility(View.GONE);
	    	
			if (mForceUseFfmpeg) {
		    	mMediaPlayerEngineType = 2;
			}
		    else {
			    mMediaPlayerEngineType = 1;
		    }
			
			// A new file gets a full set of ffmpeg retries.
			mTryagainTimes = 0;
			
	        if(mMediaPlayerEngineType == 1) {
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
	}  
	

	/**
	 * Shows a prompt for 2 s. Any pending hide is cancelled first, so a second prompt 1 s after
	 * the first still stays visible for 2 s from its own start.
	 */
	private void showPromptText(String prompt) {
		Log.i(TAG,prompt);	
	    // Does nothing before initView has run or when the prompt is null. An empty string is
	    // still shown.
	    if (mVideoView == null || mPromptText == null || prompt == null) return;
    	cancelDelay(F_HidePromptText);
		mPromptText.setText(prompt);

		if(!mPromptText.isShown()) {
			mPromptText.setVisibility(View.VISIBLE);
			mPromptText.setGravity(Gravity.NO_GRAVITY);
		}
		hideDelay(F_HidePromptText, 2000);		
	}	
    
	private void hidePromptText() {
		if(mPromptText != null) mPromptText.setVisibility(View.GONE);	
	}	

	/**
	 * The value named sec is passed straight to sendEmptyMessageDelayed, so it is a delay in
	 * milliseconds.
	 */
	private void hideDelay(int what, int sec) {
         if (mHandler != null) {
		     mHandler.sendEmptyMessageDelayed(what, sec);
	     }
	}
	
	private void cancelDelay(int what) {
        if (mHandler != null) {
		    mHandler.removeMessages(what);
	    }
	}

    /**
     * Builds an engine of the current type, registers this view for all seven callbacks and sets
     * INITIALIZED, the only state from which perpareVideo acts. Network sources show the loading
     * text until startPlayVideo hides it.
     */
    private void initMediaPlayerEngine() {
        mMediaPlayerEngineState = MEDIA_PLAYER_IDLE;
    	mMediaPlayerEngine = new MediaPlayerEngine(mMediaPlayerEngineType);
	    if (mMediaPlayerEngine != null) {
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
    	    	mLoadingOrBufferingTextView.setText(getResources().getString
    	    			(R.string.network_loading));   		
    	    }        	    
        }
    }

    /**
     * Clears duration and size first, so they stay 0 when the engine is missing or not yet
     * prepared. onPrepared sets PREPARED before calling here, so the values are read on that path
     * and the window is sized right away.
     */
    private void getVideoAudioInfo() {
		Log.v(TAG, "getVideoAudioInfo");
		mDuration = 0;
        mVideoWidth = 0;
        mVideoHeight = 0;
    	if (mMediaPlayerEngine != null
    	    	&& (mMediaPlayerEngineState == MEDIA_PLAYER_STARTED
    					|| mMediaPlayerEngineState == MEDIA_PLAYER_PREPARED
    					|| mMediaPlayerEngineState == MEDIA_PLAYER_PAUSED)) {
            mDuration = mMediaPlayerEngine.getDuration();
            mVideoWidth = mMediaPlayerEngine.getVideoWidth();
            mVideoHeight = mMediaPlayerEngine.getVideoHeight();
        	if( mHandler != null) {
                // Starts the once-a-second position refresh, which then reschedules itself.
                mHandler.sendEmptyMessageDelayed(F_RefreshCurrentPosition, 1000);
        	}
	        initDisplayPositionAndSize(false);	  
    	}
    }

    /**
     * Runs only from INITIALIZED and sets PREPARING before any engine call, so a second call on
     * the same engine does nothing. Any exception releases the engine and makes the ffmpeg view
     * visible. Its surface callback then builds a new type 2 engine. The state stays PREPARING
     * until then. An exception from the ffmpeg engine itself is handled as its error for a source
     * it cannot open.
     */
    private void perpareVideo() {
    	if (mMediaPlayerEngine != null 
    			&& mMediaPlayerEngineState == MEDIA_PLAYER_INITIALIZED) {
	        try{
	        	// Setting PREPARING before the first engine call means the second surface
	        	// callback, or a repeat call, finds a non-INITIALIZED state and returns.
	        	mMediaPlayerEngineState = MEDIA_PLAYER_PREPARING;	
	        	mMediaPlayerEngine.setDataSource(null, mPlayUrl);
	        	mMediaPlayerEngine.setNetFile(mIsNetWorkFile);
	        	mMediaPlayerEngine.setCPUParameter(1, 1000);              

	            // The display surface is set before prepare so the engine has a surface to render
	            // to.
	            mMediaPlayerEngine.setDisplay(mSurfaceHolder);
	            mMediaPlayerEngine.prepare();
			} catch(Exception ex) {
				Log.e(TAG, "perpareVideo  Exception e" + ex.getMessage());	
				Log.e(TAG, "android perpareVideo fail,chang to restart ffmpeg..");
				// The failed engine is reset and released here, before the switch to ffmpeg.
				mMediaPlayerEngine.reset();
				mMediaPlayerEngine.release();
				mMediaPlayerEngine = null;
				if (mMediaPlayerEngineType == 2) {
					onError(null, 1, 102);
					return;
				}
				mMediaPlayerEngineType = 2;
                if(mMediaPlayerEngineType == 1) {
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
			
		}
	}

	/**
	 * Starts from PREPARED, PAUSED or STOPPED only, and hides the network loading indicator once
	 * playback runs.
	 */
	private void startPlayVideo() {
		Log.v(TAG,"startPlayVideo...");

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

	/**
	 * Pausing has effect only while STARTED.
	 */
	private void pausePlayVideo() {
		if(mMediaPlayerEngine == null || mMediaPlayerEngineState != MEDIA_PLAYER_STARTED)  
			return;
		Log.v(TAG, "pausePlayVideo");
    	mMediaPlayerEngine.pause();
        mMediaPlayerEngineState = MEDIA_PLAYER_PAUSED;
	}

	/**
	 * Seeks are ignored unless the engine is STARTED, PREPARED or PAUSED. The time is passed in
	 * milliseconds as an int.
	 */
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
	 * Returns -1 unless the engine is STARTED, and turns any negative engine value into -1. While
	 * paused the refresh loop therefore leaves the label and bar as they are.
	 */
	private int getCurrentPosition() {
		int value = -1;
    	if (mMediaPlayerEngine != null && mMediaPlayerEngineState == MEDIA_PLAYER_STARTED) {
    		value = mMediaPlayerEngine.getCurrentPosition(); 
		    if(value < 0) {
			    value = -1;
		    }
	    }
    	return value;
	}
	
	/**
	 * Stops, resets and releases any engine and clears the field. The state becomes STOPPED even
	 * if there was no engine, so callers that test the field afterwards find it null.
	 */
	private void releaseMediaPlayerEngine() {
		if(mMediaPlayerEngine != null) {
			Log.v(TAG,"stopPlay");
			mMediaPlayerEngine.stop();
			mMediaPlayerEngine.reset();
			mMediaPlayerEngine.release();
			mMediaPlayerEngine = null;
		}
		mMediaPlayerEngineState = MEDIA_PLAYER_STOPPED;		
	}
	
    @Override
	public void onPrepared(MediaPlayerEngine mp) {
		Log.i(TAG,"MediaPlayerEngine--- onPrepared()");
        mMediaPlayerEngineState = MEDIA_PLAYER_PREPARED;
		getVideoAudioInfo();
	    // The 320x240 fallback is set after getVideoAudioInfo has already sized the window (a zero
	    // size gives the 16:9 default there). It only affects later resizes such as a double tap.
	    if(mVideoHeight <= 0 || mVideoWidth <= 0) {	    	
	    	mVideoHeight = 240;
	    	mVideoWidth = 320;
	    }
	    startPlayVideo(); 
		// The duration text is set only when the position can be shown; otherwise the label keeps
		// its earlier value.
		if(mVideoCanSeek || mPlayFileType == PLAY_LOCALFILE) {
    		mDurationText = TimeUtil.formatDuration(mDuration);	
		}
		
		// resume a local list file from its saved position
		if (!mLanuchFramThreedParty && mVideoCanSeek && mPlayFileType == PLAY_LOCALFILE) {
			mPlayingIndex = Constants.currentPlayFileIndex;
			int index = MainActivity.mVideoListData.get(mPlayingIndex).index();
			// Only resumes when the saved position is after 0 and at least 1 s before the end. For
			// example, with a 600000 ms duration a saved 599500 ms starts from the beginning.
			mCurrentPosition = VideoDataUtil.getLastPosition(index);
	        if (mCurrentPosition > 0
	        		&& mCurrentPosition < mDuration - 1000) {
				Log.i(TAG,mPlayingIndex + " begin seek to " + mCurrentPosition/1000 + "s ");
			    seekToVideo(mCurrentPosition);
	        }
		}
		else {
			Log.e(TAG, "MediaPlayerEngine/ onPrepared()"+mVideoCanSeek + " ");
			// Other sources resume from the position given to intPlayer, under the same range rule
			// and only when seekable.
			if (mVideoCanSeek && mCurrentPosition > 0
	        		&& mCurrentPosition < mDuration - 1000) {
				Log.i(TAG,mPlayingIndex + " begin seek to " + mCurrentPosition/1000 + "s ");
			    seekToVideo(mCurrentPosition);
	        }
		}
    	// The control panel hides 8 s after playback starts.
    	mHandler.sendEmptyMessageDelayed(F_HideContorlBar, 8000);			
	}

	@Override
	public void onVideoSizeChanged(MediaPlayerEngine mp, int width, int height) {
		Log.i(TAG,"MediaPlayerEngine--- onVideoSizeChanged()");
	}

    @Override
	public boolean onInfo(MediaPlayerEngine mp, int what, int extra) {
	    Log.i(TAG, "MediaPlayerEngine onInfo("+what+","+extra+")");
		return false;
	}

    @Override
	public boolean onError(MediaPlayerEngine mp, int what, int extra) {
		Log.e(TAG, "MediaPlayerEngine/onError(" + what + "," + extra + ")");  
		if(mMediaPlayerEngineType == 1) {
       		Log.e(TAG, "mForceUseFfmpeg=" + mForceUseFfmpeg); 
        	mForceUseFfmpeg = true;
		}
		else {
			// 107: audio prepare failed
            if(extra == 107) {
          	    Log.e(TAG, "prepare audio Error "); 
          	    return true;
		    }

			// 102: url resource not available
			if(extra == 102) {
				mTryagainTimes++;
				// Counts 1 to 4 keep retrying, and the fifth failure clears the flag, so F_Exited
				// removes the window.
				if(mTryagainTimes < 5)
	       		    mForceUseFfmpeg = true;  			
				else {
					mForceUseFfmpeg = false;
			        Toast.makeText(mContext, mContext.getString(R.string.info_onlinevideo_connect_fail), 
			        		Toast.LENGTH_LONG).show();
				}
	       		Log.e(TAG, "ERROR_URL_RESOURCE_NOT_AVAILABLE mTryagainTimes:" + mTryagainTimes);  			
			}                
    		
    	}

    	if( mHandler != null) {
			Log.i(TAG, "local file onCompletion()/return to main view");
			// The state is marked as exiting before the message is posted, so a completion
			// callback arriving meanwhile does not queue a second exit.
			mMediaDisplayActivityState = MediaDisplayActivityState.EXTING;			
            mHandler.sendEmptyMessage(F_Exited);    
         }
		return true;
	}

    @Override
	public void onSeekComplete(MediaPlayerEngine mp) {
		Log.i(TAG,"MediaPlayerEngine/ onSeekComplete()");
	}

    /**
     * Resets the state to IDLE and the position to 0, and clears a list entry's saved position so
     * the next opening starts at the beginning. A local file then acts on the end action: NEXT
     * steps forward after 1.5 s unless at the last entry, REPLAY restarts after 1.5 s, and NODO
     * waits on the play button. Any other case exits unless an exit is already pending.
     */
    @Override
	public void onCompletion(MediaPlayerEngine mp) {
    	
		Log.i(TAG,"MediaPlayerEngine/ onCompletion()");
        mMediaPlayerEngineState = MEDIA_PLAYER_IDLE;	    	
    	mCurrentPosition = 0;
    	mPlaySeekBar.setProgress(0);
    	// Clearing the flag makes the next file start on the Android engine.
    	mForceUseFfmpeg = false;
		if (mPlayFileType == PLAY_LOCALFILE) {

			if (!mLanuchFramThreedParty) {
				mPlayingIndex = Constants.currentPlayFileIndex;
				int index = MainActivity.mVideoListData.get(mPlayingIndex).index();
				VideoDataUtil.setLastPosition(index, 0);
			}
			
			if (mPlayEndAction == PLAYEND_NEXT
					&& (mCurrentPlayListIndex < MainActivity.mVideoListData
							.size() - 1)) {				
				Log.i(TAG,"onCompletion()/play next one");
	            if (mHandler != null) {
		            mHandler.sendEmptyMessageDelayed(F_PlayNext, 1500);
			    }
			} else if (mPlayEndAction == PLAYEND_REPLAY) {
				Log.i(TAG,"onCompletion()/replay ");	
	            if (mHandler != null) {
			    	Message msg = Message.obtain();
			    	msg.what = F_PlayFile;
			    	msg.arg1 = mCurrentPlayListIndex;
	                mHandler.sendMessageDelayed(msg, 1500);
	            }
			} else if (mPlayEndAction == PLAYEND_NODO) {
				// The play button stays visible with the play image and the label reads zero over
				// the duration. The play click handler then replays from IDLE.
				mPlayBtn.setVisibility(View.VISIBLE);
				mPlayBtn.setBackgroundResource(R.drawable.float_play_selector);
				mCurrentPositionText.setText(TimeUtil.formatDuration(0)
						+ "/" + mDurationText);
			} else if (mMediaDisplayActivityState == MediaDisplayActivityState.EXTING) {

			} else if (mHandler != null) {
				// Any pending exit is removed before a new one is posted, so only one is queued.
				// The shared window count is decremented but not below zero.
				mHandler.removeMessages(F_Exited);
				
                Constants.currentFloatWindowsNum--;
                if( Constants.currentFloatWindowsNum<0) Constants.currentFloatWindowsNum=0;
			   
				Log.i(TAG,"local file onCompletion()/return to main view");
				mMediaDisplayActivityState = MediaDisplayActivityState.EXTING;			
	            mHandler.sendEmptyMessage(F_Exited);    
	         }
		}
		else if(mMediaDisplayActivityState == MediaDisplayActivityState.EXTING) {

		}		
		else if (mHandler != null) {
			// Non-local sources always exit on completion unless an exit is already pending, with
			// the same single-message and count rules.
			mHandler.removeMessages(F_Exited);
         
            Constants.currentFloatWindowsNum--;
            if( Constants.currentFloatWindowsNum<0) Constants.currentFloatWindowsNum=0;
                
			Log.i(TAG,"local file onCompletion()/return to main view");
			mMediaDisplayActivityState = MediaDisplayActivityState.EXTING;			
            mHandler.sendEmptyMessage(F_Exited);    
         }
     	
	}	

    @Override
	public void onBufferingUpdate(MediaPlayerEngine mp, int percent) {
	    Log.i(TAG,"MediaPlayerEngine/onBufferingUpdate(" + percent + ")");
	    if(mMediaPlayerEngineType == 2
	    		&& mMediaPlayerEngine != null) {			
		    if(percent == 200) {
	    	    mLoadingOrBufferingLayout.setVisibility(View.VISIBLE);
	    	    mLoadingOrBufferingTextView.setText(getResources().getString
	    	    		(R.string.network_buffering));
	    	    mMediaPlayerEngine.pauseAudio();
		    }
		    if(percent == 201) {
	    	    mLoadingOrBufferingLayout.setVisibility(View.GONE);
		        mMediaPlayerEngine.startAudio();
		    }
	    }
	}

	/**
	 * 两点的距离
	 */
	private float spacing(MotionEvent event) {
		// Euclidean distance between pointers 0 and 1; for example, (0,0) and (30,40) give 50. It
		// throws when fewer than two pointers are present, which the zoom branch catches.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}
	
	/**
	 * Reads the screen size from the display of Constants.currentActivity rather than from this
	 * view's context, so that activity must be set before any sizing or clamping.
	 */
	private void getDisplayMetrics() {
    	DisplayMetrics dm = new DisplayMetrics();
    	Constants.currentActivity.getWindowManager().getDefaultDisplay().
    	   getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        Log.i(TAG, "screenWidth = "+ mScreenWidth  + "height = "+ mScreenHeight);
	}

	
	/**
	 * Tracks whether an exit through F_Exited is pending; onError and onCompletion set EXTING and
	 * the handler sets IDLE.
	 */
	private static enum MediaDisplayActivityState {
		UNKOWN, /* 未知状态 */
		IDLE, /* 空闲状态 */
		EXTING, /* 退出状态 */
	};	
}
