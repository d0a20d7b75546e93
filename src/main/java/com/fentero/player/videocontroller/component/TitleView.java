package com.fentero.player.videocontroller.component;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.fentero.player.videoplayer.player.VideoView;
import com.fentero.player.videoplayer.util.PlayerUtils;
import com.videocontroller.R;

/**
 * 标题栏: back button and title, shown with the controller while the video plays, unless hidden by
 * hide() or the lock.
 */
public class TitleView extends BaseComponent {

    private final View titleContainer;
    private final TextView mTitle;
    private boolean mHidden = false;
    private VideoView.OnClickBackListener onClickBackListener;

    public TitleView(Context context) {
        super(context);
        setVisibility(GONE);
        inflate(context, R.layout.dkplayer_layout_title_view, this);
        titleContainer = findViewById(R.id.title_container);
        mTitle = findViewById(R.id.title);
        // like PrepareView's back: leaves full screen there, else tells the listener
        findViewById(R.id.title_back).setOnClickListener(v -> {
            if (mControlWrapper.isFullScreen()) {
                mControlWrapper.toggleFullScreen(PlayerUtils.scanForActivity(getContext()));
            } else if (onClickBackListener != null) {
                onClickBackListener.clickBack();
            }
        });
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setOnClickBackListener(VideoView.OnClickBackListener listener) {
        onClickBackListener = listener;
    }

    /** Shows the title bar again (also while the controller is hidden, until it hides next). */
    public void show() {
        mHidden = false;
        setVisibility(VISIBLE);
    }

    /** Keeps the title bar hidden until show(). */
    public void hide() {
        mHidden = true;
        setVisibility(GONE);
    }

    @Override
    public void show(Animation anim) {
        if (!mHidden) setVisibility(VISIBLE);
    }

    @Override
    public void hide(Animation anim) {
        setVisibility(GONE);
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // the prepare, complete and error views have their own title areas
        if (playState < VideoView.STATE_PLAYING || playState == VideoView.STATE_PLAYBACK_COMPLETED
                || playState == VideoView.STATE_START_ABORT) setVisibility(GONE);
    }

    /** Keeps clear of the screen's sides in landscape. */
    @Override
    public void adjustView(int orientation, int space) {
        int side = orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? 0 : 90;
        titleContainer.setPadding(side, 0, side, 0);
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        if (isLocked) setVisibility(GONE);
        else show(null);
    }
}
