/*
 * Wraps an inflated VideoView with a thumbnail and a countdown panel. Callers reach the player and
 * thumbnail through getters. The panel's visibility follows the embedded CountDownSmallView:
 * startCountDown shows the panel and starts counting from the given time, and stopCountDown hides
 * it and halts the count.
 */
package com.fentero.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fentero.player.videoplayer.player.VideoView;
import com.videocontroller.R;

public class MyVideoView extends FrameLayout {
    VideoView mVideoView;
    ImageView ivThumb;
    LinearLayout llCounterDown;
    CountDownSmallView mCountDownSmallView;

    public MyVideoView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_my_videoview, this, true);
        mVideoView = findViewById(R.id.mVideoView);
        ivThumb = findViewById(R.id.iv_thumb);
        llCounterDown = findViewById(R.id.llCounterDown);
        mCountDownSmallView = findViewById(R.id.mCountDownSmallView);
        initAttributeSet(null);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_my_videoview, this, true);
        mVideoView = findViewById(R.id.mVideoView);
        ivThumb = findViewById(R.id.iv_thumb);
        llCounterDown = findViewById(R.id.llCounterDown);
        mCountDownSmallView = findViewById(R.id.mCountDownSmallView);
        initAttributeSet(attrs);
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_my_videoview, this, true);
        mVideoView = findViewById(R.id.mVideoView);
        ivThumb = findViewById(R.id.iv_thumb);
        llCounterDown = findViewById(R.id.llCounterDown);
        mCountDownSmallView = findViewById(R.id.mCountDownSmallView);
        initAttributeSet(attrs);
    }

    /**
     * Every constructor passes its attrs here, but no attribute is read.
     */
    void initAttributeSet(AttributeSet attrs) { }

    /**
     * Returns the inflated child player, so setup done on it appears inside this view.
     */
    public VideoView getVideoView() {
        return mVideoView;
    }

    public ImageView getThumbView() {
        return ivThumb;
    }

    public void stopCountDown() {
        // Hiding and stopping together keep the panel visible only while a count can run.
        llCounterDown.setVisibility(GONE);
        mCountDownSmallView.stop();
    }

    public void startCountDown(long remainTime) {
        llCounterDown.setVisibility(VISIBLE);
        // The value is converted by DateUtils.getRemainSec; setRemainTime halts any earlier count,
        // so the next start begins fresh.
        mCountDownSmallView.setRemainTime(remainTime);
        mCountDownSmallView.start();
    }

    /**
     * Stored on the inner countdown view and called once its count reaches zero.
     */
    public void setCountDownListener(CountDownSmallView.OnCountTimeEndListener listener) {
        mCountDownSmallView.setOnCountTimeEndListener(listener);
    }

}
