/*
 * Bottom bar for live streams, with play/pause and full-screen buttons and float and select
 * buttons that callers wire up through the getters. The whole view starts gone and first appears
 * on the playing state. After that, the controller's show and hide, and the lock, switch only the
 * bottom container. The play and full-screen buttons show state through setSelected, driven by the
 * play-state and player-state callbacks.
 */
package com.fentero.player.videocontroller.component;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.fentero.player.videoplayer.util.PlayerUtils;
import com.fentero.player.videoplayer.player.VideoView;
import com.videocontroller.R;

/**
 * 直播底部控制栏: play/pause, full screen, float and select buttons (no progress).
 */
public class LiveControlView extends BaseComponent {

    private final View mBottomContainer;
    private final View mPlayButton;
    private final View mFullScreen;
    private final TextView tvFloat;
    private final TextView tvSelectVideo;
    private boolean showSelectVideoBtn = false;

    public LiveControlView(Context context) {
        super(context);
        setVisibility(GONE);
        inflate(context, R.layout.dkplayer_layout_live_control_view, this);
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
    public void show(Animation anim) {
        mBottomContainer.setVisibility(VISIBLE);
    }

    @Override
    public void hide(Animation anim) {
        mBottomContainer.setVisibility(GONE);
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // Selected while playing or after buffering ends; the buffering state itself clears it.
        mPlayButton.setSelected(playState == VideoView.STATE_PLAYING || playState == VideoView.STATE_BUFFERED);
        if (playState == VideoView.STATE_PLAYING) {
            setVisibility(VISIBLE);
            // The bar follows the controller's showing flag, so it appears only if the controller
            // is shown at this moment.
            mBottomContainer.setVisibility(mControlWrapper.isShowing() ? VISIBLE : GONE);
        } else if (playState != VideoView.STATE_PAUSED && playState != VideoView.STATE_BUFFERING
                && playState != VideoView.STATE_BUFFERED) {
            // Paused and both buffering states keep the current visibility; idle, preparing,
            // prepared, completed, error and start-abort hide the whole view.
            setVisibility(GONE);
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        boolean full = playerState == VideoView.PLAYER_FULL_SCREEN;
        mFullScreen.setSelected(full);
        tvSelectVideo.setVisibility(full && showSelectVideoBtn ? VISIBLE : GONE);
    }

    /** Keeps clear of the screen's sides in landscape. */
    @Override
    public void adjustView(int orientation, int space) {
        // Portrait gets no side padding; every other orientation value, for example landscape,
        // gets 90 px on the left and right.
        int side = orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? 0 : 90;
        mBottomContainer.setPadding(side, 0, side, 0);
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        // Unlocking sets the bar visible whatever the controller's showing state is.
        mBottomContainer.setVisibility(isLocked ? GONE : VISIBLE);
    }
}
