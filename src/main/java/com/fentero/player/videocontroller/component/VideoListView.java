package com.fentero.player.videocontroller.component;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.fentero.player.util.DpUil;
import com.fentero.player.videoplayer.controller.ControlWrapper;
import com.fentero.player.videoplayer.controller.IControlComponent;
import com.fentero.player.view.VideoItemListView;

/**
 * 选集面板: the video list on the right over the player; starts hidden, a tap beside the list
 * closes it, and so does leaving full screen.
 */
public class VideoListView extends FrameLayout implements IControlComponent {

    private final VideoItemListView videoItemListView;

    public VideoListView(Context context) {
        super(context);
        setVisibility(GONE);
        setBackgroundColor(0x66000000);
        setOnClickListener(v -> setVisibility(GONE));
        videoItemListView = new VideoItemListView(context);
        videoItemListView.setBackgroundColor(0xCC000000);
        videoItemListView.setClickable(true);
        addView(videoItemListView, new LayoutParams(DpUil.dp2px(context, 200), LayoutParams.MATCH_PARENT, Gravity.END));
    }

    public VideoItemListView getVideoItemListView() {
        return videoItemListView;
    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
    }

    @Override
    public View getView() {
        return this;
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
    public void onPlayStateChanged(int playState) {
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        if (playerState == 10) setVisibility(GONE);
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }
}
