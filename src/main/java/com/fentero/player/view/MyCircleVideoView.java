/*
 * Wraps a VideoView inflated from a fixed layout, so callers can place the player in their own
 * layouts and reach it through getVideoView.
 */
package com.fentero.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.fentero.player.videoplayer.player.VideoView;
import com.videocontroller.R;

public class MyCircleVideoView extends FrameLayout {
    VideoView mVideoView;

    public MyCircleVideoView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_my_circle_videoview, this, true);
        mVideoView = findViewById(R.id.mVideoView);
        initAttributeSet(null);
    }

    public MyCircleVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_my_circle_videoview, this, true);
        mVideoView = findViewById(R.id.mVideoView);
        initAttributeSet(attrs);
    }

    public MyCircleVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_my_circle_videoview, this, true);
        mVideoView = findViewById(R.id.mVideoView);
        initAttributeSet(attrs);
    }

    /**
     * Every constructor passes its attrs here, but no attribute is read.
     */
    void initAttributeSet(AttributeSet attrs) {}

    /**
     * Returns the inflated child itself, so any setup done on it changes what this container
     * shows.
     */
    public VideoView getVideoView() {
        return mVideoView;
    }

}
