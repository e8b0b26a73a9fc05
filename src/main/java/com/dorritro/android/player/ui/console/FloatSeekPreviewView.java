/*
 * Floating panel that inflates the seek-preview layout and shows a preview frame with its time
 * text. updateVideoImageAndDuration sets the bitmap as the image view's background and the string
 * as the duration text, so it must run on the thread that owns these views.
 */
package com.dorritro.android.player.ui.console;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorritro.android.player.R;

public class FloatSeekPreviewView  extends RelativeLayout {

	static final String TAG = "<FloatSeekPreviewView>";
	
	private ImageView mVideoImg = null;
	private TextView mVideoDuration = null;
	
	public FloatSeekPreviewView(Context context) {
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.seekpreview, this);
		// If the layout lacks either id, findViewById returns null and later updates fail.
		mVideoImg = findViewById(R.id.video_img);
		mVideoDuration = findViewById(R.id.video_duration);
		
	}

	public void updateVideoImageAndDuration(Bitmap bm, String strDuration) {
		BitmapDrawable bd;
		bd = new BitmapDrawable(bm);
		
		mVideoImg.setBackgroundDrawable(bd);
		mVideoDuration.setText(strDuration);
	}
}
