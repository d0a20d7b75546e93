package com.fentero.player.videocontroller.component;

import android.content.Context;
import android.view.View;

import com.fentero.player.videoplayer.util.PlayerUtils;
import com.fentero.player.videoplayer.player.VideoView;
import com.videocontroller.R;

/**
 * The complete and error views: shown in one play state; in full screen a title area with back and
 * the select button.
 */
abstract class StateView extends BaseComponent {

    private final int mState;
    private final View titleContainer;
    private final View bottomContainer;
    private boolean hideTitle = false;
    private boolean showSelectVideoView = false;
    private PrepareView.OnClickSelectVideoListener onClickSelectVideoListener;

    StateView(Context context, int layoutId, int state) {
        super(context);
        mState = state;
        setVisibility(GONE);
        // taps stay here instead of reaching the controller below
        setClickable(true);
        inflate(context, layoutId, this);
        inflate(context, R.layout.dkplayer_layout_state_bars, this);
        titleContainer = findViewById(R.id.title_container);
        bottomContainer = findViewById(R.id.bottom_container);
        // back shows in full screen only, so it leaves full screen
        findViewById(R.id.state_back).setOnClickListener(v ->
                mControlWrapper.toggleFullScreen(PlayerUtils.scanForActivity(getContext())));
        findViewById(R.id.state_select).setOnClickListener(v -> {
            if (onClickSelectVideoListener != null) onClickSelectVideoListener.onSelect();
        });
    }

    @Override
    public void onPlayStateChanged(int playState) {
        setVisibility(playState == mState ? VISIBLE : GONE);
        if (playState == mState) {
            bringToFront();
            onPlayerStateChanged(mControlWrapper.isFullScreen() ? VideoView.PLAYER_FULL_SCREEN : VideoView.PLAYER_NORMAL);
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        boolean full = playerState == VideoView.PLAYER_FULL_SCREEN;
        titleContainer.setVisibility(full && !hideTitle ? VISIBLE : GONE);
        bottomContainer.setVisibility(full && showSelectVideoView ? VISIBLE : GONE);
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
