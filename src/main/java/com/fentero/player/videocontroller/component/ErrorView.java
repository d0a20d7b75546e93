package com.fentero.player.videocontroller.component;

import android.content.Context;
import android.widget.TextView;

import com.fentero.player.videoplayer.player.VideoView;
import com.videocontroller.R;

/** 播放出错界面: the message and a retry button. */
public class ErrorView extends StateView {

    private final TextView tvMessage;
    private VideoView.OnRetryListener onRetryListener;

    public ErrorView(Context context) {
        super(context, R.layout.dkplayer_layout_error_view, VideoView.STATE_ERROR);
        tvMessage = findViewById(R.id.tv_message);
        // retry: the listener first, then the same source again
        findViewById(R.id.retry_btn).setOnClickListener(v -> {
            if (onRetryListener != null) onRetryListener.onRetry();
            mControlWrapper.start();
        });
    }

    /** Shown instead of dkplayer_error_message. */
    public void setErrorMsg(String errorMsg) {
        if (errorMsg != null) tvMessage.setText(errorMsg);
    }

    public void setOnRetryListener(VideoView.OnRetryListener listener) {
        onRetryListener = listener;
    }
}
