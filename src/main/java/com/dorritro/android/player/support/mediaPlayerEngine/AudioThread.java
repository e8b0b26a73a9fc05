/*
 * Plays decoded PCM audio on a background thread. run() asks the MediaPlayerEngine for the channel
 * count and sample rate, builds a 16-bit streaming AudioTrack, then loops, pulling byte blocks
 * from getAudioData and writing them to the track. Start, Pause and Stop are called from other
 * threads; they only set the volatile state and run flags that the loop checks on each pass, and
 * Stop also interrupts the thread to cut its sleeps short. Rates of 96000 Hz and up are played at
 * half rate by thinning the data in place. When the loop ends, the track is stopped and released.
 */
package com.dorritro.android.player.support.mediaPlayerEngine;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.dorritro.android.player.support.common.Log;

public class AudioThread extends Thread{
	private final static String TAG="<AudioThread>";
	private final static int MAXSAMPLERATEINHZ=96000;
	/**
	 * Written by Start, Pause and Stop and read on each loop pass; only the PAUSE value is tested,
	 * so any other value means play.
	 */
	private volatile int mAudioThreadState=0;
	static final private int AUDIO_THREAD_START = 0;
	static final private int AUDIO_THREAD_PAUSE = 1;
	static final private int AUDIO_THREAD_STOP = 2;	
	private AudioTrack   mAudioTrack=null;
	private int mSampleRateInHertz=44100;
	private int mChannles=2;
	private byte [] pAudioDataBuffer=null;
	// Set before start(), so that a Stop() that comes before run() ends the thread.
	private volatile boolean misRunAudioThread=true;
	private int mChannlesconfig=AudioFormat.CHANNEL_CONFIGURATION_STEREO;
	private MediaPlayerEngine mFfmpegPlayer=null;
	
	public AudioThread(MediaPlayerEngine player){
		super();
		this.mFfmpegPlayer=player;
	}
	@Override
	public void run() {
		boolean isGetAudioStreamInfo=false;
		boolean needRerateSample=false;
		Log.e(TAG,"AudioThread begin to Run");
		// With no player, the defaults of 44100 Hz stereo are used and the loop never reads data;
		// it sleeps 50 ms per pass until Stop.
		if(mFfmpegPlayer!=null){
			try{
				mChannles               =mFfmpegPlayer.getAudioChannles();
				mSampleRateInHertz      =mFfmpegPlayer.getAudioSampleRateInHertz();
			}catch(Throwable e){
				Log.e(TAG,e.toString());
			}
			// If a getter throws, its field keeps its default, so this check can still pass on the
			// defaults.
			if(mChannles > 0   && mSampleRateInHertz>0){
				isGetAudioStreamInfo=true;
			}
			if(!isGetAudioStreamInfo){
				Log.e(TAG,"getAudioStreamInfo failed,AudioThread Stop");
				return ;
			}
		}
		if(mChannles >=2){
			mChannlesconfig=AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		}else{
			mChannlesconfig=AudioFormat.CHANNEL_CONFIGURATION_MONO;
		}
		// Rates of 96000 and up are halved, and every second frame is dropped below. For example,
		// 96000 becomes 48000.
		if(mSampleRateInHertz>=MAXSAMPLERATEINHZ){
			needRerateSample=true;
			mSampleRateInHertz=mSampleRateInHertz/2;
		}
		Log.i(TAG,"mSampleRateInHertz="+mSampleRateInHertz+" mChannlesconfig="+mChannlesconfig);
		// This minimum size in bytes is both the track's buffer size and the byte count requested
		// from getAudioData on each read.
		int m_out_buf_size = AudioTrack.getMinBufferSize(mSampleRateInHertz, mChannlesconfig, AudioFormat.ENCODING_PCM_16BIT); 
		try{
			mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRateInHertz, mChannlesconfig,  
		                  	AudioFormat.ENCODING_PCM_16BIT, m_out_buf_size,AudioTrack.MODE_STREAM);
		}catch(IllegalArgumentException e){
			Log.e(TAG,e.toString());
			return ;
		}
		if(mAudioTrack!=null){
			try{
				mAudioTrack.play();
			}catch(IllegalStateException e){
				Log.e(TAG,e.toString());
				mAudioTrack.release();
				mAudioTrack=null;
				return ;
			}
			if(needRerateSample){
				pAudioDataBuffer = new byte[m_out_buf_size*2];
			}else{
				pAudioDataBuffer = new byte[m_out_buf_size];
			}
			while (misRunAudioThread) {
				// The 500 ms sleep comes before the track is paused, so playback can run on for
				// about half a second after Pause; the track is paused only if it is still
				// playing.
				if (mAudioThreadState == AUDIO_THREAD_PAUSE) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
					if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
						mAudioTrack.pause();
					}
				} else {
					// A track left paused, or stopped, is restarted here before the next write.
					if ((mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED)
							|| (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED)) {
						mAudioTrack.play();
					}
					int dataBufferSize = 0;
					try {
						// The flags are checked again so that a Stop between passes causes no
						// further read; an IllegalStateException from the read counts as no data.
						if (misRunAudioThread && mFfmpegPlayer != null && isInterrupted() == false) {
							dataBufferSize = mFfmpegPlayer.getAudioData(
									pAudioDataBuffer, m_out_buf_size);
						}
					} catch (IllegalStateException e) {
					}
					if (misRunAudioThread && dataBufferSize > 0 &&  isInterrupted() == false) {
						if (needRerateSample) {
							// Keeps every second frame of 16-bit samples (both channels of a stereo
							// frame), copying from byte i*2 to byte i. For example, 4096 bytes read
							// become 2048 bytes written.
							int frameBytes = (mChannlesconfig == AudioFormat.CHANNEL_CONFIGURATION_STEREO) ? 4 : 2;
							for (int i = 0; i < dataBufferSize / 2; i += frameBytes) {
								for (int j = 0; j < frameBytes; j++) {
									pAudioDataBuffer[i + j] = pAudioDataBuffer[i * 2 + j];
								}
							}
							dataBufferSize = (dataBufferSize / 2);
						}
						mAudioTrack.write(pAudioDataBuffer, 0, dataBufferSize);
					} else {
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
						}
					}
				}
			}
			if(mAudioTrack!=null){
				mAudioTrack.stop();
				mAudioTrack.release();
				mAudioTrack=null;
			}
			Log.e(TAG, "Out run...AudioThread Stop");
			return ;
		}else{
			Log.e(TAG,"new AudioTrack failed,AudioThread Stop");
		}
	}
	@Override
	public void interrupt() {
		super.interrupt();
	}
	public synchronized void  Start(){
		mAudioThreadState=AUDIO_THREAD_START;
	}
	public synchronized void Pause(){
		mAudioThreadState=AUDIO_THREAD_PAUSE;
	}
	/**
	 * interrupt() wakes a sleep in run() early; the InterruptedException is swallowed and the
	 * cleared run flag ends the loop at its next check.
	 */
	public synchronized void  Stop( ){
		Log.i(TAG,"AudioThread entern stop ++++");
		misRunAudioThread=false;
		mAudioThreadState=AUDIO_THREAD_STOP;
		interrupt();
	}
}
