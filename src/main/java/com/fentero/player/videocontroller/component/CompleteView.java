package com.fentero.player.videocontroller.component;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.fentero.player.videoplayer.controller.ControlWrapper;
import com.fentero.player.videoplayer.controller.IControlComponent;
import com.fentero.player.videoplayer.util.PlayerUtils;
import com.videocontroller.R;

/**
 * 播放完成界面: a replay button; in full screen a title area with back and the select button.
 */
public class CompleteView extends FrameLayout implements IControlComponent {

    private ControlWrapper mControlWrapper;
    private final View titleContainer;
    private final View bottomContainer;
    private boolean hideTitle = false;
    private boolean showSelectVideoView = false;
    private PrepareView.OnClickSelectVideoListener onClickSelectVideoListener;

    public CompleteView(Context context) {
        super(context);
        setVisibility(GONE);
        // Taps stay here instead of reaching the controller below.
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.dkplayer_layout_complete_view, this, true);
        titleContainer = findViewById(R.id.title_container);
        bottomContainer = findViewById(R.id.bottom_container);
        findViewById(R.id.iv_replay).setOnClickListener(v -> {
            if (mControlWrapper != null) mControlWrapper.start();
        });
        findViewById(R.id.complete_back).setOnClickListener(v -> leaveFullScreen(mControlWrapper, getContext()));
        findViewById(R.id.complete_select).setOnClickListener(v -> {
            if (onClickSelectVideoListener != null) onClickSelectVideoListener.onSelect();
        });
    }

    /** Back in a full-screen title area: portrait and normal screen again. */
    static void leaveFullScreen(ControlWrapper controlWrapper, Context context) {
        if (controlWrapper == null || !controlWrapper.isFullScreen()) return;
        Activity activity = PlayerUtils.scanForActivity(context);
        if (activity != null) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        controlWrapper.stopFullScreen();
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
        if (playState == 5) {
            setVisibility(VISIBLE);
            bringToFront();
            onPlayerStateChanged(mControlWrapper != null && mControlWrapper.isFullScreen() ? 11 : 10);
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        boolean full = playerState == 11;
        titleContainer.setVisibility(full && !hideTitle ? VISIBLE : GONE);
        bottomContainer.setVisibility(full && showSelectVideoView ? VISIBLE : GONE);
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }

    public void hideTitle() {
        hideTitle = true;
        titleContainer.setVisibility(GONE);
    }

    /** The select button shows in full screen from now on. */
    public void showSelectVideoView() {
        showSelectVideoView = true;
    }

    public void setOnClickSelectVideoListener(PrepareView.OnClickSelectVideoListener listener) {
        onClickSelectVideoListener = listener;
    }
}
