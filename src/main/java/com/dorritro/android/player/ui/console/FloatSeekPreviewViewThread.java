/*
 * Background thread that makes preview frames while the user seeks. The UI thread writes the
 * wanted time with setSeekTime, and run fetches the frame at that time. It posts the frame to the
 * main-thread handler as message 109, with the time in arg1 and the bitmap in obj. After each
 * frame it polls every 350 ms until the requested time differs from the one just shown by more
 * than 300, so small moves cause no new decoding. Calls are expected in the order construct, init,
 * start, then Stop, which ends the loop and releases the engine on this thread.
 */
package com.dorritro.android.player.ui.console;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.dorritro.android.player.support.bean.Constants;
import com.dorritro.android.player.support.common.Log;
import com.dorritro.android.player.support.mediaRetrieverEngine.MediaRetrieverEngine;

import java.io.IOException;
import java.util.concurrent.Semaphore;

public class FloatSeekPreviewViewThread extends Thread{
	
	static final String TAG = "<FloatSeekPreviewViewThread>";

	private static final int MAX_AVAILABLE = 1;
	
	/**
	 * A fair single permit guards mSeekTime, which the UI thread writes and this thread reads.
	 */
	private Semaphore mSemaphore = new Semaphore(MAX_AVAILABLE, true);	//预览时间进度的访问控制信号量
	
	private Handler mHandler = null;	//与主线程勾通的handler
	
	private int mMediaRetrieverEngineType = 1;	//获取预览帧的引擎类型
	
	private volatile boolean misRunThread = false;	//线程运行状态标志
	private Bitmap mBitmap = null;	//预览中获取的图片
	private int mSeekTime = 0;		//预览中的时间进度
	private int mSeekWidth = 0;		//预览图片的宽度
	private int mSeekHeight = 0;	//预览图片的高度
	private MediaRetrieverEngine mMediaRetrieverEngine = null;	//获取预览帧的操作引擎
	
	//构造函数
	public FloatSeekPreviewViewThread(Handler mainThreadHandler, int mediaPlayerEngineType) {
		mHandler = mainThreadHandler;
		mMediaRetrieverEngineType = mediaPlayerEngineType;
		mBitmap = null;
		mSeekTime = 0;
		mMediaRetrieverEngine = null;
		// Set before start(), so that a Stop() that comes before run() ends the thread.
		misRunThread = true;
		
		// Engine type 1 is kept only when type 1 was requested for a local file; otherwise type 2
		// is used.
		if(mMediaRetrieverEngineType == 1 && Constants.playFileType == FloatDisplayView.PLAY_LOCALFILE) {
			mMediaRetrieverEngineType = 1;
		}else {
			mMediaRetrieverEngineType = 2;
		}
		
	}
	
	/**
	 * 初始化获取视频预览帧的引擎设置
	 * @param videoPath 视频的播放路径
	 * @return 成功返回true，失败返回false
	 */
	public boolean init(String videoPath, int mBitmapWidth, int mBitmapHeight) {
		mSeekWidth = mBitmapWidth;
		mSeekHeight = mBitmapHeight;
		
		boolean mSourceInit = false;
	
		mMediaRetrieverEngine = new MediaRetrieverEngine(mMediaRetrieverEngineType);
		if(mMediaRetrieverEngine == null) {
			Log.i(TAG, "new mMediaRetrieverEngine() Failed");
		}else {
			try {
				// Any of the three caught exceptions leaves the result false, but the engine
				// object is kept and is released when run ends.
				mMediaRetrieverEngine.setDataSource(videoPath);
				
				mSourceInit = true;
				Log.i(TAG, "use mMediaRetrieverEngineType=" + mMediaRetrieverEngineType);
			}catch(IllegalArgumentException e) {
			}catch(IllegalStateException e) {
			}catch(IOException e) {
				
			}
			
		}
		
		return mSourceInit; 
	}
	
	/**
	 * 设置预览界面的时间进度
	 * @param time 设置的预览界面的时间进度
	 */
	public void setSeekTime(int time) {
		try {
			mSemaphore.acquire();
			mSeekTime = time;
		}catch(InterruptedException e) {
			// No permit was taken, so none is given back.
			e.printStackTrace();
			return;
		}
		mSemaphore.release();
	}
	
	/**
	 * 获取预览进度
	 * @return 预览的进度
	 */
	public int getSeekTime() {
		int t = 0;
		try {
			mSemaphore.acquire();	
			t = mSeekTime;
		}catch(InterruptedException e) {
			// No permit was taken, so none is given back.
			e.printStackTrace();
			return mSeekTime;
		}
		mSemaphore.release();
		
		return t;
	}
	
	@Override
	public void run() {
		while(misRunThread) {
			
			int oldTime = getSeekTime();
			
			long startTime = System.currentTimeMillis();
			
			// The product is taken as a long, so a large time such as 3000000 (giving 3000000000)
			// does not overflow int.
			long ms = (long) oldTime * 1000;
			try {
				if(mMediaRetrieverEngineType == 1) {
					mBitmap = mMediaRetrieverEngine.getFrameAtTime(ms, 1);
				}else {
					// Engine type 2 fills an int buffer of width times height plus 10 spare
					// entries. It copies the pixels into one RGB_565 bitmap that is created once
					// and reused, so every type-2 message carries the same bitmap object. Pixels
					// are copied only when the engine returns 0; otherwise the previous frame is
					// sent again.
					if(mBitmap == null) {
						mBitmap = Bitmap.createBitmap(mSeekWidth, mSeekHeight, Bitmap.Config.RGB_565);
					}
					
					try {
						mMediaRetrieverEngine.setPhotoImageMode(false);
						int[] pBitmapBuffer = new int[mSeekWidth * mSeekHeight + 10];
						if(mMediaRetrieverEngine.getFrameAtTime(pBitmapBuffer, mSeekWidth, mSeekHeight, ms) == 0) {
							mBitmap.setPixels(pBitmapBuffer, 0, mSeekWidth, 0, 0, mSeekWidth, mSeekHeight);
						}
					}catch (RuntimeException e) {
					}catch (IOException e) {
						
					}
					
				}
				
			}catch (IllegalArgumentException e) {
				// On these failures null is posted as obj, so the receiver must accept a null
				// bitmap.
				mBitmap = null;
			}catch (RuntimeException e) {
				mBitmap = null;
			}
			
			Log.i(TAG, "get seek image at: " + oldTime + " use time=" + (System.currentTimeMillis() - startTime));
			sendHandlerMessage(109, oldTime, 0, mBitmap);
			
			int newTime = 0;
			//睡眠时间段，若进度已发生变化，则执行进一步动作
			while(true) {
				
				newTime = getSeekTime();	//获得最新的seek进度
				if(Math.abs(newTime - oldTime) > 300) {		//只有当偏差大于300ms时才进行获取图片操作
					break;
				}
				
				try {
					Thread.sleep(350);
				}catch(InterruptedException e) {
					
				}
				
				// Stop clears the flag and interrupts the sleep, so this inner loop exits within
				// one more pass.
				if(!misRunThread) {
					break;
				}
			}

		}
		Log.i(TAG, "release...");
		release();
	}

	@Override
	public void interrupt() {
		super.interrupt();
	}

	/**
	 * 停止进度预览的线程
	 */
	public synchronized  void Stop(){
		Log.i(TAG, "stop()");
		// synchronized only serialises Stop calls; the volatile flag is what makes the change
		// visible to run.
		misRunThread = false;
		interrupt();
	}
	
	private void release() {
		if(mMediaRetrieverEngine != null) {
			try{
				mMediaRetrieverEngine.release();
				mMediaRetrieverEngine = null;
			}catch(RuntimeException e) {
				
			}
		}
		if(mSemaphore != null) {
			mSemaphore.release();
			mSemaphore = null;
		}	
	}
	
	//将子线程的动作提交至主线程执行
	private void sendHandlerMessage(int what, int arg1, int arg2, Object obj) {
		if(mHandler != null) {
			Message msg = Message.obtain();
			msg.what = what;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			msg.obj = obj;
			
			mHandler.sendMessage(msg);
		}
	}
}
