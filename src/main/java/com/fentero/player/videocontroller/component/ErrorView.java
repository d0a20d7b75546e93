package com.fentero.player.videocontroller.component;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentero.player.videoplayer.controller.ControlWrapper;
import com.fentero.player.videoplayer.controller.IControlComponent;
import com.fentero.player.videoplayer.player.VideoView;
import com.videocontroller.R;

/**
 * 播放出错界面: the message and a retry button; in full screen a title area with back and the
 * select button.
 */
public class ErrorView extends FrameLayout implements IControlComponent {

    private ControlWrapper mControlWrapper;
    private final TextView tvMessage;
    private final View titleContainer;
    private final View bottomContainer;
    private boolean hideTitle = false;
    private boolean showSelectVideoView = false;
    private VideoView.OnRetryListener onRetryListener;
    private PrepareView.OnClickSelectVideoListener onClickSelectVideoListener;

    public ErrorView(Context context) {
        super(context);
        setVisibility(GONE);
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.dkplayer_layout_error_view, this, true);
        tvMessage = findViewById(R.id.tv_message);
        titleContainer = findViewById(R.id.title_container);
        bottomContainer = findViewById(R.id.bottom_container);
        // Retry: the listener first, then the same source again.
        findViewById(R.id.retry_btn).setOnClickListener(v -> {
            setVisibility(GONE);
            if (onRetryListener != null) onRetryListener.onRetry();
            if (mControlWrapper != null) mControlWrapper.start();
        });
        findViewById(R.id.error_back).setOnClickListener(v -> CompleteView.leaveFullScreen(mControlWrapper, getContext()));
        findViewById(R.id.error_select).setOnClickListener(v -> {
            if (onClickSelectVideoListener != null) onClickSelectVideoListener.onSelect();
        });
    }

    /** Shown instead of dkplayer_error_message; empty restores the default. */
    public void setErrorMsg(String errorMsg) {
        if (TextUtils.isEmpty(errorMsg)) tvMessage.setText(R.string.dkplayer_error_message);
        else tvMessage.setText(errorMsg);
    }

    public void setOnRetryListener(VideoView.OnRetryListener listener) {
        onRetryListener = listener;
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
        if (playState == -1) {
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
