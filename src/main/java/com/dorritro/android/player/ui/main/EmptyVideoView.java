package com.dorritro.android.player.ui.main;

import android.content.Context;
import android.widget.TextView;

import com.dorritro.android.player.R;

/**
 * What the video grid shows while it holds no video.
 */
public class EmptyVideoView extends TextView {

    public EmptyVideoView(Context context) {
        super(context);
        setText(R.string.info_no_video);
    }
}
