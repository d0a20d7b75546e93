/*
 * Holds a player container, a thumbnail and a countdown panel, all inflated from a fixed layout.
 * Callers attach their player to the container and manage the thumbnail themselves. The panel's
 * visibility follows the embedded CountDownSmallView: startCountDown shows the panel and starts
 * the count, and stopCountDown hides it and halts the count.
 */
package com.fentero.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.videocontroller.R;

/**
 * 悬浮
 */
public class MyFloatVideoView extends FrameLayout {
    FrameLayout playerContainer;
    ImageView ivThumb;
    LinearLayout llCounterDown;
    CountDownSmallView mCountDownSmallView;

    public MyFloatVideoView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_my_float_videoview, this, true);
        playerContainer = findViewById(R.id.playerContainer);
        ivThumb = findViewById(R.id.iv_thumb);
        llCounterDown = findViewById(R.id.llCounterDown);
        mCountDownSmallView = findViewById(R.id.mCountDownSmallView);
        initAttributeSet(null);
    }

    public MyFloatVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_my_float_videoview, this, true);
        playerContainer = findViewById(R.id.playerContainer);
        ivThumb = findViewById(R.id.iv_thumb);
        llCounterDown = findViewById(R.id.llCounterDown);
        mCountDownSmallView = findViewById(R.id.mCountDownSmallView);
        initAttributeSet(attrs);
    }

    public MyFloatVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_my_float_videoview, this, true);
        playerContainer = findViewById(R.id.playerContainer);
        ivThumb = findViewById(R.id.iv_thumb);
        llCounterDown = findViewById(R.id.llCounterDown);
        mCountDownSmallView = findViewById(R.id.mCountDownSmallView);
        initAttributeSet(attrs);
    }

    /**
     * No attribute is read, whatever attrs holds.
     */
    void initAttributeSet(AttributeSet attrs) {}

    /**
     * Returned so a caller can add its own player view into this container.
     */
    public FrameLayout getPlayerContainer() {
        return playerContainer;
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
        // remainTime is converted by DateUtils.getRemainSec before it is shown; setRemainTime also
        // halts any earlier count, so the start call below begins a fresh one.
        mCountDownSmallView.setRemainTime(remainTime);
        mCountDownSmallView.start();
    }

    /**
     * The listener is stored on the inner countdown view and is called once that count reaches
     * zero.
     */
    public void setCountDownListener(CountDownSmallView.OnCountTimeEndListener listener) {
        mCountDownSmallView.setOnCountTimeEndListener(listener);
    }

}
