/*
 * Covers a short-video item with a cover image before playback. It is shown in the idle state and
 * hidden once the video plays or pauses; other states leave its visibility unchanged. It ignores
 * the wrapper and the other controller callbacks. A touch that lifts within the system touch slop
 * of where it went down is turned into a click.
 */
package com.fentero.player.videocontroller.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fentero.player.videoplayer.controller.ControlWrapper;
import com.fentero.player.videoplayer.controller.IControlComponent;
import com.fentero.player.videoplayer.player.VideoView;
import com.videocontroller.R;

/**
 * 小视频播放前的封面预览
 */
public class SmallVideoPreView extends FrameLayout implements IControlComponent {

    private ImageView thumb;

    /**
     * Touch slop in pixels from ViewConfiguration; movement smaller than this on both axes counts
     * as a tap.
     */
    private int mScaledTouchSlop;
    private int mStartX, mStartY;

    public SmallVideoPreView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_small_video_preview, this, true);
        thumb=findViewById(R.id.iv_thumb);
        mScaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

    }

    public SmallVideoPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_small_video_preview, this, true);
        thumb=findViewById(R.id.iv_thumb);
        mScaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public SmallVideoPreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_small_video_preview, this, true);
        thumb=findViewById(R.id.iv_thumb);
        mScaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void adjustView(int orientation, int space) {

    }

    @Override
    public void attach(ControlWrapper controlWrapper) {

    }

    @Override
    public void show(Animation anim) {

    }

    @Override
    public void hide(Animation anim) {

    }

    @Override
    public void setProgress(int duration, int position) {

    }

    @Override
    public void onPlayStateChanged(int playState) {
        if (playState == VideoView.STATE_IDLE) {
            setVisibility(VISIBLE);
        } else if (playState == VideoView.STATE_PLAYING
                || playState == VideoView.STATE_PAUSED) {
            setVisibility(GONE);
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {

    }

    @Override
    public void onLockStateChanged(boolean isLocked) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Returning true on ACTION_DOWN is what makes the view receive the matching ACTION_UP.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mStartX = (int) event.getX();
                mStartY = (int) event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int endX = (int) event.getX();
                int endY = (int) event.getY();
                int disX = Math.abs(endX - mStartX);
                int disY = Math.abs(endY - mStartY);
                // Both axes must stay under the slop: with a slop of 8, moves of 5 and 3 give a
                // click, and a horizontal move of 12 gives none.
                if (disX < mScaledTouchSlop && disY < mScaledTouchSlop) {
                    performClick();
                }
                break;
        }
        // Every event other than ACTION_DOWN, the up included, is reported as not consumed.
        return false;
    }

    public ImageView getThumb() {
        return thumb;
    }
}
