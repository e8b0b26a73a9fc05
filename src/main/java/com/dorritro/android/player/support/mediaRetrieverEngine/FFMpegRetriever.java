/*
 * Wraps a native media retriever. The static block runs native_init once per class load and the
 * constructor runs native_setup; both swallow failures. native_finalize runs when the object is
 * finalized. Callers set a data source, then either read stream properties through
 * extractMetadata, which maps an int key to a native getter and returns the result as a String, or
 * capture a frame with getFrameAtTime, which clamps the seek time before passing it to native
 * code.
 */
package com.dorritro.android.player.support.mediaRetrieverEngine;

import com.dorritro.android.player.support.common.Log;

import java.io.IOException;

public class FFMpegRetriever {
    private final static String TAG="<FFMpegRetriever>";
    private int mNativeContext; // accessed by native methods

	public FFMpegRetriever(){
		super();
		try{
			 native_setup();
		}catch(RuntimeException e){
		}
	}
	 
	public void setDataSource(String pathString)
	   throws IllegalArgumentException, IllegalStateException, IOException {
		native_setDataSource( pathString);
	} 
	public void setPhotoImageMode(boolean isPhotoImage)
			   throws IllegalStateException {
		native_setPhotoImageMode(isPhotoImage);
	} 

	/**
	 * Clamps the seek time to the range [0, 95% of duration). For example, with a duration of
	 * 10000000, a timeUs of 3000000 is kept, 9800000 becomes 9500000, and -1 or 12000000 becomes
	 * 0. With a duration of 0 or less, every timeUs becomes 0. The native int result is returned
	 * unchanged; RetrieverUtils treats 0 as success.
	 */
	public int getFrameAtTime( int[] pBitmapData,int width,int height,long timeUs)
			throws IllegalStateException, RuntimeException,
			IllegalArgumentException, IOException {
		long duration=native_getDuration();
		long expectTimeUs=0;
		if(timeUs>= 0 && timeUs<duration ){
			if(timeUs<(long)(duration*0.95)){
				expectTimeUs=timeUs;
			}else if(timeUs<duration){
				expectTimeUs=(long)(duration*0.95);
			}
		}else{
			expectTimeUs=0;
		}
		return native_getFrameAtTime( pBitmapData,width,height,expectTimeUs);
	}
	
	/**
	 * Each known key calls one native getter. Numeric results become decimal strings through
	 * String.valueOf, and codec names are passed through as the native call returns them. Any
	 * other key gives null, which is also logged.
	 */
	public String extractMetadata(int type)
			throws IllegalStateException {
		String reslute=null;
		switch (type) {
        case  20:{
        	reslute=String.valueOf(native_getVideoWidth());
        }
        	break;
        case  19:{
        	reslute=String.valueOf(native_getVideoHeight());
        }
        	break;
        case  28:{
        	reslute=native_getAudioCodecName();
        }
        	break;
        case  25:{
        	reslute=native_getVideoCodecName();
        }
        	break;
        case  31:{
        	reslute=String.valueOf(native_getVideoFPS());
        }
        	break;
        case  9:{
        	reslute=String.valueOf(native_getDuration());
        }
        	break;
        case  29:{
        	reslute=String.valueOf(native_getAudioChannles());
        }
        	break;	
        case  30:{
        	reslute=String.valueOf(native_getAudioSampleRateInHertz());
        }
        	break;	
        case  26:{
        	reslute=String.valueOf(native_getVideoBitRate());
        }
        	break;	
		default:
			reslute=null;
			break;
		}
		Log.i(TAG,"get extractMetadata type:"+type+" "+reslute);
		return reslute;
	}
	
	/**
	 * Does nothing; native_finalize in finalize is the only native teardown called in this class.
	 */
	public void release(){
	}
	@Override
	protected void finalize() throws Throwable {
		try{
			native_finalize(); 
		}finally{
		 super.finalize();
		}
	}
	private static final native void native_init() throws RuntimeException;
	private final native void native_setup() ;
	private final native void native_release();
	private final native void native_finalize();
	public final  native long native_getDuration() throws IllegalStateException ;
	public final  native void native_setPhotoImageMode(boolean isPhotoImage);
	public final  native int  native_getVideoFPS()	 throws IllegalStateException;
	public final  native int   native_getVideoBitRate()  throws IllegalStateException;
	public final  native int   native_getVideoWidth()	 throws IllegalStateException;
	public final  native int   native_getVideoHeight()  throws IllegalStateException;
	public final  native String   native_getVideoCodecName()throws IllegalStateException;
	public final  native String   native_getAudioCodecName()throws IllegalStateException;
	public final  native int   native_getAudioChannles()throws IllegalStateException;
	public final  native int   native_getAudioSampleRateInHertz()throws IllegalStateException;
	public final  native long   native_getFileSize()throws IllegalStateException;	
	public final  native void native_setDataSource(String url)
			throws IllegalArgumentException;
	public final  native int native_getFrameAtTime(int[] pBitmapBuffer,int objwidth,int objheight, long timeUs)
			throws IllegalArgumentException;
	static {
		try{
			native_init();
		}catch(RuntimeException e){
		}catch(Exception e){
		}
	}

}
