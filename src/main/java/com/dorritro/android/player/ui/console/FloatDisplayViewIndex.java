/*
 * Keeps shared static tables for up to four floating windows (view, x, y, width and height per
 * slot) and picks a vertical position for a new window. findBestPositionY reads mCurrentNumber and
 * the occupied slots to find the topmost and bottommost existing windows. It then compares the
 * free space above the top one with the free space below the bottom one and places the new window
 * in the larger gap. The search relies on mCurrentNumber matching the number of non-null entries
 * in mFloatViews. Building an instance clears every slot and the count.
 */
package com.dorritro.android.player.ui.console;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.dorritro.android.player.support.common.DeviceUtil;
import com.dorritro.android.player.support.common.Log;

public class FloatDisplayViewIndex {

	private static final String TAG = "<FloatDisplayViewIndex>";
	private static final int TOTAL_FLOAT_WINDOWS = 4;
	/**
	 * Slots 0 to 3; a null entry marks a free slot, and the coordinate arrays at that index are
	 * then ignored.
	 */
	public static FloatDisplayView[] mFloatViews = new FloatDisplayView[TOTAL_FLOAT_WINDOWS];
	public static int[] mXPoint = new int[TOTAL_FLOAT_WINDOWS];
	public static int[] mYPoint = new int[TOTAL_FLOAT_WINDOWS];
	public static int[] mWidth = new int[TOTAL_FLOAT_WINDOWS];
	public static int[] mHeight = new int[TOTAL_FLOAT_WINDOWS];
	/**
	 * Number of occupied slots; it selects the case in findBestPositionY.
	 */
	public static int mCurrentNumber = 0;
	
	/**
	 * Resets the static tables, which every instance shares.
	 */
	public FloatDisplayViewIndex() {
		for(int i = 0; i < TOTAL_FLOAT_WINDOWS; ++i) {
			mXPoint[i] = 0;
			mYPoint[i] = 0;
			mWidth[i] = 0;
			mHeight[i] = 0;
			mFloatViews[i] = null;
		}
		
		mCurrentNumber = 0;
	}
	
	/**
	 * Returns y in pixels. With no windows, or with four, the default of 38 dp is returned
	 * unchanged.
	 */
	public  static int findBestPositionY(Activity context, int floatViewHeight) {
		int yPoint = DeviceUtil.dip2px(context, 38);
		
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);

		int mHigherIndex = 0;
		int mLowerIndex = 1;
		int mMiddleIndex = 2;
		int mFoundNumber = 0;
		
		int mHeigherToTopHeight = 0;
		int mHeigherToBottonHeight = 0;
		
		switch(mCurrentNumber) {
		case 0:
			break;
		case 1:
			for(int i = 0; i < TOTAL_FLOAT_WINDOWS; ++i) {
				if(mFloatViews[i] == null) {
					continue;
				}
				mHigherIndex = i;
				Log.i(TAG, "index = " + mHigherIndex);
				break;
			}
			
			mHeigherToTopHeight = mYPoint[mHigherIndex];
			mHeigherToBottonHeight = dm.heightPixels - mYPoint[mHigherIndex] - mHeight[mHigherIndex];
			
			// The larger gap wins. For example, with a screen height of 1920, an existing window
			// at y 1000 with height 400, and a new height of 300, the gap above is 1000 and the
			// gap below is 520. Since 1000 > 300, y = 700 - 350 = 350, which centres the window in
			// the upper gap. If only half the window fits, it overlaps the top of the existing
			// window; otherwise it is centred on the screen.
			if(mHeigherToTopHeight > mHeigherToBottonHeight) {
				if(mHeigherToTopHeight > floatViewHeight) {
					yPoint = mHeigherToTopHeight - floatViewHeight;
					yPoint = yPoint - (yPoint / 2);
				}else if(mHeigherToTopHeight > (floatViewHeight / 2)) {
					yPoint = mHeigherToTopHeight - (floatViewHeight / 2);
				}else {
					yPoint = (dm.heightPixels - floatViewHeight) / 2;
				}
			}else {
				// Below the window, y starts at its bottom edge plus half the spare space, which
				// centres the new window in the lower gap. If only half of it fits, it is pinned
				// to the screen bottom.
				if(mHeigherToBottonHeight > floatViewHeight) {													
					yPoint = mYPoint[mHigherIndex] + mHeight[mHigherIndex];
					yPoint = yPoint + (mHeigherToBottonHeight - floatViewHeight) / 2;
				}else if(mHeigherToBottonHeight > (floatViewHeight / 2)) {	
					yPoint = dm.heightPixels - floatViewHeight;
				}else {												
					yPoint = (dm.heightPixels - floatViewHeight) / 2;
				}
			}
			
			break;
		case 2:
			for(int i = 0; i < TOTAL_FLOAT_WINDOWS; ++i) {
				if(mFloatViews[i] == null) {
					continue;
				}
				
				// The first occupied slot and the next occupied one, wherever the free slots are.
				if(mFoundNumber++ == 0) {
					mHigherIndex = i;
				}
				else {
					mLowerIndex = i;
					break;
				}
			}
			
			// After the swap, mHigherIndex is the window with the larger y (lower on screen) and
			// mLowerIndex is the one nearer the top, so each gap is measured to an outer edge.
			if(mYPoint[mHigherIndex] < mYPoint[mLowerIndex]) {	//模拟插入排序
				int swap = mHigherIndex;
				mHigherIndex = mLowerIndex;
				mLowerIndex = swap;						
			}
			
			mHeigherToTopHeight = mYPoint[mLowerIndex];
			mHeigherToBottonHeight = dm.heightPixels - mYPoint[mHigherIndex] - mHeight[mHigherIndex];
			
			if(mHeigherToTopHeight > mHeigherToBottonHeight) {
				if(mHeigherToTopHeight > floatViewHeight) {
					yPoint = mHeigherToTopHeight - floatViewHeight;
					yPoint = yPoint - (yPoint / 2);
				}else if(mHeigherToTopHeight > (floatViewHeight / 2)) {
					yPoint = mHeigherToTopHeight - (floatViewHeight / 2);
				}else {										
					yPoint = (dm.heightPixels - floatViewHeight) / 2;
				}
			}else {
				if(mHeigherToBottonHeight > floatViewHeight) {													
					yPoint = mYPoint[mHigherIndex] + mHeight[mHigherIndex];
					yPoint = yPoint + (mHeigherToBottonHeight - floatViewHeight) / 2;
				}else if(mHeigherToBottonHeight > (floatViewHeight / 2)) {	
					yPoint = dm.heightPixels - floatViewHeight;
				}else {												
					yPoint = (dm.heightPixels - floatViewHeight) / 2;
				}
			}
			break;
		case 3: 
			for(int i = 0; i < TOTAL_FLOAT_WINDOWS; ++i) {
				if(mFloatViews[i] == null) {
					continue;
				}
				// The three windows are taken from the occupied slots, in slot order.
				if(mFoundNumber == 0) {
					mHigherIndex = i;
				}
				else if(mFoundNumber == 1) {
					mLowerIndex = i;
				}
				else {
					mMiddleIndex = i;
					break;
				}
				mFoundNumber++;
			}
			
			//最上方与最下方的窗口
			int mTopIndex;
			int mBottomIndex;
			// A three-way comparison sets the smallest y as top and the largest as bottom. For
			// example, y values 100, 600 and 300 in slot order give the second as bottom and the
			// first as top.
			if(mYPoint[mHigherIndex] > mYPoint[mLowerIndex]) {	//模拟插入排序
				if(mYPoint[mHigherIndex] > mYPoint[mMiddleIndex]) {
					mBottomIndex = mHigherIndex;
					
					if(mYPoint[mLowerIndex] > mYPoint[mMiddleIndex]) {
						mTopIndex = mMiddleIndex;
					}else {
						mTopIndex = mLowerIndex;
					}
				}else {
					mBottomIndex = mMiddleIndex;
					mTopIndex = mLowerIndex;
				}
			}else { 
				if(mYPoint[mMiddleIndex] > mYPoint[mLowerIndex]) {
					mBottomIndex = mMiddleIndex;
					mTopIndex = mHigherIndex;
				}else {
					mBottomIndex = mLowerIndex;
					
					if(mYPoint[mMiddleIndex] > mYPoint[mHigherIndex]) {
						mTopIndex = mHigherIndex;
					}else {
						mTopIndex = mMiddleIndex;
					}
				}
				
			}
			
			// The middle window is not used; only the space above the top window and below the
			// bottom one counts.
			mHeigherToTopHeight = mYPoint[mTopIndex];
			mHeigherToBottonHeight = dm.heightPixels - mYPoint[mBottomIndex] - mHeight[mBottomIndex];
			
			if(mHeigherToTopHeight > mHeigherToBottonHeight) {
				if(mHeigherToTopHeight > floatViewHeight) {
					yPoint = mHeigherToTopHeight - floatViewHeight;
					yPoint = yPoint - (yPoint / 2);
				}else if(mHeigherToTopHeight > (floatViewHeight / 2)) {
					yPoint = mHeigherToTopHeight - (floatViewHeight / 2);
				}else {										
					yPoint = (dm.heightPixels - floatViewHeight) / 2;
				}
			}else {
				if(mHeigherToBottonHeight > floatViewHeight) {													
					yPoint = mYPoint[mBottomIndex] + mHeight[mBottomIndex];
					yPoint = yPoint + (mHeigherToBottonHeight - floatViewHeight) / 2;
				}else if(mHeigherToBottonHeight > (floatViewHeight / 2)) {	
					yPoint = dm.heightPixels - floatViewHeight;
				}else {												
					yPoint = (dm.heightPixels - floatViewHeight) / 2;
				}
			}
			break;
		case 4:break;
		default:break;
		}
		
		Log.i(TAG, "yPoint = " + yPoint);
		return yPoint;
	}
}
