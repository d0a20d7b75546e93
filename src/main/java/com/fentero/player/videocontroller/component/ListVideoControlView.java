package com.fentero.player.videocontroller.component;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fentero.player.videoplayer.controller.ControlWrapper;
import com.fentero.player.videoplayer.controller.IControlComponent;
import com.videocontroller.R;

/**
 * 列表里的视频封面: poster with a play button; gone while the video plays.
 */
public class ListVideoControlView extends FrameLayout implements IControlComponent {

    public interface PlayListener {
        void onPlay();
    }

    private ControlWrapper mControlWrapper;
    private final View mStartPlay;
    private final View mLoading;
    private PlayListener playListener;

    public ListVideoControlView(Context context, String posterUrl) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.dkplayer_layout_list_video_control_view, this, true);
        ImageView thumb = findViewById(R.id.thumb);
        mStartPlay = findViewById(R.id.start_play);
        mLoading = findViewById(R.id.loading);
        if (!TextUtils.isEmpty(posterUrl)) Glide.with(context).load(posterUrl).into(thumb);
        // The listener runs before start, so it sees the state before playing.
        mStartPlay.setOnClickListener(v -> {
            if (playListener != null) playListener.onPlay();
            if (mControlWrapper != null) mControlWrapper.start();
        });
    }

    public void setPlayListener(PlayListener listener) {
        playListener = listener;
    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPlayStateChanged(int playState) {
        switch (playState) {
            case 1:
                setVisibility(VISIBLE);
                mStartPlay.setVisibility(GONE);
                mLoading.setVisibility(VISIBLE);
                break;
            case 2:
            case 3:
            case 6:
            case 7:
                setVisibility(GONE);
                break;
            default:
                // -1, 0, 4, 5, 8: the poster and the play button again
                setVisibility(VISIBLE);
                mStartPlay.setVisibility(VISIBLE);
                mLoading.setVisibility(GONE);
                break;
        }
    }

    @Override
    public void show(Animation anim) {
    }

    @Override
    public void hide(Animation anim) {
    }

    @Override
    public void adjustView(int orientation, int space) {
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }
}
