package com.fentero.player.videocontroller.component;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentero.player.videoplayer.controller.ControlWrapper;
import com.fentero.player.videoplayer.controller.IControlComponent;
import com.fentero.player.videoplayer.util.PlayerUtils;
import com.videocontroller.R;

/**
 * 直播底部控制栏: play/pause, full screen, float and select buttons (no progress).
 */
public class LiveControlView extends FrameLayout implements IControlComponent {

    private ControlWrapper mControlWrapper;
    private final View mBottomContainer;
    private final TextView mPlayButton;
    private final TextView mFullScreen;
    private final TextView tvFloat;
    private final TextView tvSelectVideo;
    private boolean showSelectVideoBtn = false;

    public LiveControlView(Context context) {
        super(context);
        setVisibility(GONE);
        LayoutInflater.from(context).inflate(R.layout.dkplayer_layout_live_control_view, this, true);
        mBottomContainer = findViewById(R.id.bottom_container);
        mPlayButton = findViewById(R.id.iv_play);
        mFullScreen = findViewById(R.id.fullscreen);
        tvFloat = findViewById(R.id.tvFloat);
        tvSelectVideo = findViewById(R.id.tvSelectVideo);
        mPlayButton.setOnClickListener(v -> mControlWrapper.togglePlay());
        mFullScreen.setOnClickListener(v -> mControlWrapper.toggleFullScreen(PlayerUtils.scanForActivity(getContext())));
    }

    public TextView getFloatBtn() {
        return tvFloat;
    }

    public TextView getTvSelectVideo() {
        return tvSelectVideo;
    }

    /** The select button shows in full screen from the next change to it. */
    public void showSelectVideoBtn() {
        showSelectVideoBtn = true;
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
        mBottomContainer.setVisibility(VISIBLE);
    }

    @Override
    public void hide(Animation anim) {
        mBottomContainer.setVisibility(GONE);
    }

    @Override
    public void onPlayStateChanged(int playState) {
        switch (playState) {
            case 3:
                setVisibility(VISIBLE);
                mBottomContainer.setVisibility(mControlWrapper.isShowing() ? VISIBLE : GONE);
                mPlayButton.setSelected(true);
                break;
            case 4:
            case 6:
                mPlayButton.setSelected(false);
                break;
            case 7:
                mPlayButton.setSelected(true);
                break;
            default:
                // -1, 0, 1, 2, 5, 8
                setVisibility(GONE);
                mPlayButton.setSelected(false);
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        if (playerState == 10) {
            mFullScreen.setSelected(false);
            tvSelectVideo.setVisibility(GONE);
            mBottomContainer.setPadding(0, 0, 0, 0);
        } else if (playerState == 11) {
            mFullScreen.setSelected(true);
            if (showSelectVideoBtn) tvSelectVideo.setVisibility(VISIBLE);
        }
    }

    @Override
    public void adjustView(int orientation, int space) {
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            mBottomContainer.setPadding(0, 0, 0, 0);
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            mBottomContainer.setPadding(space + 90, 0, 90, 0);
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            mBottomContainer.setPadding(90, 0, space + 90, 0);
        }
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        mBottomContainer.setVisibility(isLocked ? GONE : VISIBLE);
    }
}
