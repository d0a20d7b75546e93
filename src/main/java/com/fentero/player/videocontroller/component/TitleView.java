package com.fentero.player.videocontroller.component;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentero.player.videoplayer.controller.ControlWrapper;
import com.fentero.player.videoplayer.controller.IControlComponent;
import com.fentero.player.videoplayer.player.VideoView;
import com.fentero.player.videoplayer.util.PlayerUtils;
import com.videocontroller.R;

/**
 * 标题栏: back button and title, shown with the controller while the video plays, unless hidden by
 * hide() or the lock.
 */
public class TitleView extends FrameLayout implements IControlComponent {

    private ControlWrapper mControlWrapper;
    private final View titleContainer;
    private final TextView mTitle;
    private boolean mHidden = false;
    private VideoView.OnClickBackListener onClickBackListener;

    public TitleView(Context context) {
        super(context);
        setVisibility(GONE);
        LayoutInflater.from(context).inflate(R.layout.dkplayer_layout_title_view, this, true);
        titleContainer = findViewById(R.id.title_container);
        mTitle = findViewById(R.id.title);
        // Like PrepareView's back: leaves full screen there, else tells the listener.
        findViewById(R.id.title_back).setOnClickListener(v -> {
            Activity activity = PlayerUtils.scanForActivity(getContext());
            if (activity != null && mControlWrapper != null && mControlWrapper.isFullScreen()) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mControlWrapper.stopFullScreen();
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
    public void attach(ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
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
        // The prepare, complete and error views have their own title areas.
        if (playState == -1 || playState == 0 || playState == 1 || playState == 2
                || playState == 5 || playState == 8) {
            setVisibility(GONE);
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        if (playerState == 10) titleContainer.setPadding(0, 0, 0, 0);
    }

    @Override
    public void adjustView(int orientation, int space) {
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            titleContainer.setPadding(0, 0, 0, 0);
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            titleContainer.setPadding(space + 90, 0, 90, 0);
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            titleContainer.setPadding(90, 0, space + 90, 0);
        }
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        if (isLocked) setVisibility(GONE);
        else if (!mHidden) setVisibility(VISIBLE);
    }
}
