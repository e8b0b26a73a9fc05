/*
 * Shows a snapshot bitmap in a floating window. The user can drag it with one finger, pinch it
 * with two to resize, close it, or save it as a JPEG. The view changes the
 * WindowManager.LayoutParams it was given in place and pushes them with updateViewLayout. Close
 * always removes the view; save removes it whenever a bitmap is set, whether or not the write
 * succeeds. Either way mIsRemoveFloatView is set, which getRemoveViewFromWindows reports to the
 * owner.
 */
package com.dorritro.android.player.ui.console;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.FloatMath;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorritro.android.player.R;
import com.dorritro.android.player.support.common.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FloatSnapshotPreviewView extends RelativeLayout {
	private static final String TAG = "<FloatSnapshotPreviewView>";
	private Context mContext;
	private WindowManager mWindowManager = null;
	/**
	 * The same params object the window manager holds; x, y, width and height are edited in place
	 * and then passed to updateViewLayout.
	 */
	private WindowManager.LayoutParams mWmParams = null;

	private int mScreenWidth;
	private float mTouchStartX;
	private float mTouchStartY;
	private float mTouchCurrentX;
	private float mTouchCurrentY;
	/**
	 * Set once a button has removed the view, and never reset.
	 */
	private boolean mIsRemoveFloatView = false;

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/**
	 * NONE after a finger goes down, ZOOM once a second finger lands more than 10 px away, DRAG
	 * once one finger moves more than 10 px.
	 */
	private int mTouchMode = NONE;

	private float mOldTwoPointDist = 1.0f;
	private float mCurrentTwoPointDist = 1.0f;
	/**
	 * Each pinch step scales the width by 11 percent.
	 */
	private static final float ZOOM_SCALE = 0.11f;
	// update layout
	private float mWidthHeightRatio = 1.0f;
	private int mOrgWidth = 0;
	private boolean mNeedUpdateSize = false;

	/**
	 * Lets the anonymous click listeners refer to the view, since this inside them is the
	 * listener.
	 */
	private FloatSnapshotPreviewView mFlatSnapshotPreviewView;
	private ImageView mVideoSnapshotImg;
	private ImageView mCloseBtn;
	private ImageView mSaveBtn;
	private Bitmap mSaveBitmap;

	public FloatSnapshotPreviewView(Context context, int screenWidth, int screenHeight, 
			WindowManager wManager,
			WindowManager.LayoutParams wmParams) {
		super(context);

		mContext = context;

		// Inflate the layout from XML
		LayoutInflater.from(context).inflate(R.layout.snapshot_preview, this);

		// findview
		mVideoSnapshotImg = findViewById(R.id.snapshot_img);
		mCloseBtn = findViewById(R.id.snapshot_close);
		mSaveBtn = findViewById(R.id.snapshot_save);

		mCloseBtn.setOnClickListener(mOnCloseBtnListener);
		mSaveBtn.setOnClickListener(mOnSaveBtnListener);

		// Rember screen
		mScreenWidth = screenWidth;

		mWindowManager = wManager;
		mWmParams = wmParams;
		// The starting width is the lower limit for pinch zoom. The ratio is height over width,
		// e.g. 320x180 gives 0.5625. A width that is not positive falls back to 9/16.
		mOrgWidth = mWmParams.width;
		if (mWmParams.width > 0) {
			mWidthHeightRatio = mWmParams.height / (float) mWmParams.width;
		} else {
			mWidthHeightRatio = (9.0f/16);
		}

		mFlatSnapshotPreviewView = this;
		mSaveBitmap = null;
		mIsRemoveFloatView = false;
	}

	public boolean getRemoveViewFromWindows() {
		return mIsRemoveFloatView;
	}

	/**
	 * Distance between the first two pointers; for example, (0,0) and (30,40) give 50.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Raw screen coordinates are used because the window itself moves under the finger.
		mTouchCurrentX = event.getRawX();
		mTouchCurrentY = event.getRawY() - 25; // 25是系統狀态栏的高度

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mTouchMode = NONE;
			// The finger's offset inside the view, kept so that the window's corner follows the
			// finger. For example, raw (300,525) with offset (40,20) places the window at x=260,
			// y=480.
			mTouchStartX = event.getX();
			mTouchStartY = event.getY();
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			mOldTwoPointDist = spacing(event);
			// Fingers closer than 10 px do not start a zoom.
			if (mOldTwoPointDist > 10f) {
				mTouchMode = ZOOM;
			}
			break;

		case MotionEvent.ACTION_UP:
			if (mTouchMode == NONE) {
				// do nothing
			} else if (mTouchMode == ZOOM) {
				// do nothing
			} else if (mTouchMode == DRAG) {
				// A drag lands at the final finger position once more on release, while NONE and
				// ZOOM leave the window where it is.
				try {
					mWmParams.x = (int) (mTouchCurrentX - mTouchStartX);
					mWmParams.y = (int) (mTouchCurrentY - mTouchStartY);
					mWindowManager.updateViewLayout(this, mWmParams);
				} catch (Exception ex) {
				}
			}
			mTouchMode = NONE;
			mTouchStartY = 0;
			mTouchStartX = 0;
			break;

		case MotionEvent.ACTION_POINTER_UP:
			// The mode stays ZOOM until ACTION_UP.
			break;

		case MotionEvent.ACTION_MOVE:
			if (mTouchMode == ZOOM) {
				try {
					mCurrentTwoPointDist = spacing(event);
					float oldWidth = mWmParams.width;
					mNeedUpdateSize = false;
					// A step needs the finger distance to change by more than 10 px from the last
					// step's reference, and the reference moves only when a step is taken. For
					// example, width 320 grows to 355 (320 × 1.11, truncated).
					if (mCurrentTwoPointDist - mOldTwoPointDist > 10.0f) {
						// The check comes before scaling, so the last step can end up to 11
						// percent past the screen width.
						if (oldWidth < mScreenWidth) {
							mNeedUpdateSize = true;
							oldWidth *= (1 + ZOOM_SCALE);
							mOldTwoPointDist = mCurrentTwoPointDist;
						}
					} else if (mCurrentTwoPointDist - mOldTwoPointDist < -10.0f) {
						// Likewise, shrinking can end up to 11 percent below the starting width;
						// for example, 355 × 0.89 gives 315 against a start of 320.
						if (oldWidth > mOrgWidth) {
							mOldTwoPointDist = mCurrentTwoPointDist;
							mNeedUpdateSize = true;
							oldWidth *= (1 - ZOOM_SCALE);
						}
					}

					if (mNeedUpdateSize) {
						mWmParams.width = (int) oldWidth;
						// The height follows the saved ratio, so the aspect ratio is kept.
						mWmParams.height = (int) (mWidthHeightRatio * oldWidth);
						mWindowManager.updateViewLayout(this, mWmParams);
					}
				} catch (Exception e) {
				}
			} else { // not zooming: drag once moved far enough
				// One finger must move more than 10 px from its down point before the window
				// moves, so a tap does not shift it.
				if (Math.abs(mTouchStartX - event.getX()) > 10.0f 
						|| Math.abs(mTouchStartY - event.getY()) > 10.0f) {
					mWmParams.x = (int) (mTouchCurrentX - mTouchStartX);
					mWmParams.y = (int) (mTouchCurrentY - mTouchStartY);
					try {
						mWindowManager.updateViewLayout(this, mWmParams);
					} catch (Exception e) {
					}
					mTouchMode = DRAG;
				}
			}
			break;
		}
		// Touch events are still passed on to RelativeLayout.
		return super.onTouchEvent(event);
	}

	public void updateSnapshotImage(Bitmap videoImage) {
		// Kept for the save button; the image is shown as a background drawable, so it stretches
		// to the image view's bounds.
		mSaveBitmap = videoImage;
		BitmapDrawable bd1 = new BitmapDrawable(mSaveBitmap);
		mVideoSnapshotImg.setBackgroundDrawable(bd1);
	}

	private OnClickListener mOnCloseBtnListener = new OnClickListener() {
		public void onClick(View v) {
			// Errors from removeView are swallowed, and the flag is still set whenever a manager
			// exists.
			if (mWindowManager != null) {
				try {
					mWindowManager.removeView(mFlatSnapshotPreviewView);
				} catch (Exception e) {
				}
				mIsRemoveFloatView = true;
			}
		}
	};

	private OnClickListener mOnSaveBtnListener = new OnClickListener() {
		public void onClick(View v) {
			DataOutputStream out = null;
			
			Log.i(TAG, "mOnSaveBtnListener.onClick()");
			// With no bitmap set, save does nothing and the window stays open.
			if (mSaveBitmap != null) {
				File tgplayerRootDir = new File(Environment.getExternalStorageDirectory().getPath() + "/PlayerX/");
				if (!tgplayerRootDir.exists()) {
					Log.i(TAG, "Not found dir:" + tgplayerRootDir.getPath() + ",now create dir");
					// The result of mkdirs is not checked; if creation failed, the write below
					// throws and the failure toast is shown.
					tgplayerRootDir.mkdirs();
					tgplayerRootDir.setWritable(true);
					tgplayerRootDir.setReadable(true);
				} else {
					Log.i(TAG, "found dir:" + tgplayerRootDir.getPath());
				}

				// The name has one-second resolution, so two saves in the same second write the
				// same file. It has no colons, which external storage file systems refuse.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
				Date curDate = new Date(System.currentTimeMillis());
				String str = formatter.format(curDate);
				Log.i(TAG, "create file:" + str);

				File snapshotFile = new File(tgplayerRootDir.getPath(), str + ".jpg");
				snapshotFile.setReadable(true);
				try {

					out = new DataOutputStream(new FileOutputStream(snapshotFile));
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					// The JPEG is compressed fully in memory at quality 100, then written in one
					// call.
					mSaveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);

					byte[] bytes = os.toByteArray();
					// With empty output the file is still created and the success toast still
					// shows.
					if (bytes.length > 0) {
						out.write(bytes);
					}

					os.close();
					out.close();

					Log.i(TAG, "save:" + snapshotFile.getPath() + " succecful..");
					String temp = getResources().getString(R.string.info_snapshot_message, 
							snapshotFile.getPath());
					Toast.makeText(mContext, temp, Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					String temp = getResources().getString(R.string.info_snapshot_save_fail, 
							snapshotFile.getPath());
					Toast.makeText(mContext, temp, Toast.LENGTH_LONG).show();
				} finally {
					// The window closes after both success and failure, and the stream is closed
					// here if an exception skipped the earlier close.
					try {
						if (mWindowManager != null 
								&& mFlatSnapshotPreviewView != null) {
							mWindowManager.removeView(mFlatSnapshotPreviewView);
							mIsRemoveFloatView = true;
						}
					} catch (Exception e) {}
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	};
}
