/*
 * Bottom control bar for on-demand playback: a play/pause button, a draggable seek bar paired with
 * a thin progress strip, time labels, a full-screen toggle, a speed menu and optional extra
 * buttons. A controller hands over its ControlWrapper through attach, then drives the bar through
 * onPlayStateChanged, onPlayerStateChanged, adjustView and repeated setProgress calls, while
 * clicks and drags go back through that wrapper. While the user drags the seek bar, mIsDragging
 * stops setProgress from moving the thumb, and progress polling is paused until release. The side
 * inset passed to adjustView is stored in space and reused when full screen is entered later.
 */
package com.fentero.player.videocontroller.component;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fentero.player.util.DpUil;
import com.fentero.player.util.LogUtil;
import com.fentero.player.videoplayer.controller.ControlWrapper;
import com.fentero.player.videoplayer.controller.IControlComponent;
import com.fentero.player.videoplayer.player.VideoView;
import com.fentero.player.videoplayer.util.PlayerUtils;
import com.videocontroller.R;

/**
 * 点播底部控制栏
 */
public class VodControlView extends FrameLayout implements IControlComponent, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Set by attach; it must be attached before any play-state, progress, click or seek callback,
     * since those use it without a null check.
     */
    protected ControlWrapper mControlWrapper;

    private LinearLayout mBottomContainer;
    private ImageView mPlayButton;
    private TextView mCurrTime;
    private TextView mTotalTime;
    private SeekBar mVideoProgress;
    private ProgressBar mBottomProgress;
    private ImageView mFullScreen;
    private TextView tv_speed;

    /**
     * When true, the bottom container and the thin strip swap visibility so only one progress
     * indicator shows at a time.
     */
    private boolean mIsShowBottomProgress = true;
    /**
     * True from the start to the end of a seek-bar drag; setProgress returns early meanwhile so
     * the thumb is not moved under the finger.
     */
    private boolean mIsDragging;
    private TextView speed;
    private FrameLayout fl_speed;
    private TextView tv_speed_2;
    private TextView tv_speed_1_75;
    private TextView tv_speed_1_5;
    private TextView tv_speed_1_25;
    private TextView tv_speed_1;
    private TextView tv_speed_0_75;

    private TextView tvFloat;    //悬浮时的按钮
    Context mContext;
    private ImageView ivCustom; //自定义按钮
    private boolean showIvCustom = false;
    private View tvLoading;
    /**
     * Side inset from adjustView, added to the fixed 90-pixel side padding in landscape and full
     * screen.
     */
    int space;
    private TextView tvSelectVideo;
    private boolean showSelectVideoBtn = false;
    int playState;

    public VodControlView(Context context) {
        this(context, null);
    }

    public VodControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VodControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Starts hidden; only a STATE_PLAYING report makes the bar visible.
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.dkplayer_layout_vod_control_view, this, true);
        mFullScreen = findViewById(R.id.fullscreen);
        mFullScreen.setOnClickListener(this);
        mBottomContainer = findViewById(R.id.bottom_container);
        mVideoProgress = findViewById(R.id.seekBar);
        mVideoProgress.setOnSeekBarChangeListener(this);
        mTotalTime = findViewById(R.id.total_time);
        mCurrTime = findViewById(R.id.curr_time);
        mPlayButton = findViewById(R.id.iv_play);
        mPlayButton.setOnClickListener(this);
        mBottomProgress = findViewById(R.id.bottom_progress);
        tv_speed = findViewById(R.id.tv_speed);
        speed = findViewById(R.id.speed);
        fl_speed = findViewById(R.id.fl_speed);
        tv_speed_2 = findViewById(R.id.tv_speed_2);
        tv_speed_1_75 = findViewById(R.id.tv_speed_1_75);
        tv_speed_1_5 = findViewById(R.id.tv_speed_1_5);
        tv_speed_1_25 = findViewById(R.id.tv_speed_1_25);
        tv_speed_1 = findViewById(R.id.tv_speed_1);
        tv_speed_0_75 = findViewById(R.id.tv_speed_0_75);
        tvFloat = findViewById(R.id.tvFloat);
        ivCustom = findViewById(R.id.ivCustom);
        tvSelectVideo = findViewById(R.id.tvSelectVideo);

        speed.setOnClickListener(this);
        // The panel itself is clickable too, so a tap on it outside the options closes it.
        fl_speed.setOnClickListener(this);
        tv_speed_2.setOnClickListener(this);
        tv_speed_1_75.setOnClickListener(this);
        tv_speed_1_5.setOnClickListener(this);
        tv_speed_1_25.setOnClickListener(this);
        tv_speed_1.setOnClickListener(this);
        tv_speed_0_75.setOnClickListener(this);
        tvLoading = findViewById(R.id.loading);
        space = 0;
        mContext = context;
    }

    //显示or隐藏 底部Progress
    public void showBottomProgress(boolean isShow) {
        mIsShowBottomProgress = isShow;
    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
    }

    @Override
    public void show(Animation anim) {
        // Notifies the listener before changing views; with the strip enabled, the full bar
        // replaces the thin strip.
        if (onControllerStateChangeListener != null) {
            onControllerStateChangeListener.show(true);
        }
        mBottomContainer.setVisibility(VISIBLE);
        if (mIsShowBottomProgress) {
            mBottomProgress.setVisibility(GONE);
        }
    }

    @Override
    public void hide(Animation anim) {
        if (onControllerStateChangeListener != null) {
            onControllerStateChangeListener.show(false);
        }
        mBottomContainer.setVisibility(GONE);
        if (mIsShowBottomProgress) {
            mBottomProgress.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        this.playState = playState;
        // Hidden on every state report; onStopTrackingTouch shows it after a seek, and it stays
        // visible until the player reports its next state.
        tvLoading.setVisibility(GONE);
        LogUtil.e("VodControlView-onPlayStateChanged>>" + playState);
        switch (playState) {
            // Error, preparing and aborted-start states hide the whole bar and stop progress
            // polling.
            case VideoView.STATE_ERROR:
            case VideoView.STATE_PREPARING:
            case VideoView.STATE_PREPARED:
            case VideoView.STATE_START_ABORT:
                setVisibility(GONE);
                mPlayButton.setSelected(false);
                mControlWrapper.stopProgress();
                break;
            // Idle and completed states reset both bars to zero, so a replay starts from an empty
            // bar.
            case VideoView.STATE_IDLE:
            case VideoView.STATE_PLAYBACK_COMPLETED:
                setVisibility(View.GONE);

                mBottomProgress.setProgress(0);
                mBottomProgress.setSecondaryProgress(0);
                mVideoProgress.setProgress(0);
                mVideoProgress.setSecondaryProgress(0);
                mPlayButton.setSelected(false);
                break;
            case VideoView.STATE_PLAYING:
                // Picks the full bar or the thin strip according to whether the controller is
                // currently showing its controls.
                if (mIsShowBottomProgress) {
                    if (mControlWrapper.isShowing()) {
                        mBottomProgress.setVisibility(GONE);
                        mBottomContainer.setVisibility(VISIBLE);
                    } else {
                        mBottomContainer.setVisibility(GONE);
                        mBottomProgress.setVisibility(VISIBLE);
                    }
                } else {
                    mBottomContainer.setVisibility(GONE);
                }
                setVisibility(View.VISIBLE);
                // Resumes the periodic progress updates that the preparing and error branches and
                // a seek drag stop.
                mControlWrapper.startProgress();
                mPlayButton.setSelected(true);
                break;
            case VideoView.STATE_PAUSED:
            // Buffering shows the play button unselected; STATE_BUFFERED selects it again.
            case VideoView.STATE_BUFFERING:
                mPlayButton.setSelected(false);
                break;
            case VideoView.STATE_BUFFERED:
                mPlayButton.setSelected(true);
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        switch (playerState) {
            // Normal mode clears the side padding and hides every full-screen-only control,
            // including an open speed panel.
            case VideoView.PLAYER_NORMAL:
                mBottomContainer.setPadding(0, 0, 0, 0);
                mBottomProgress.setPadding(0, 0, 0, 0);
                mFullScreen.setSelected(false);
                ivCustom.setVisibility(GONE);
                speed.setVisibility(GONE);
                fl_speed.setVisibility(GONE);
                tvSelectVideo.setVisibility(GONE);
                break;
            case VideoView.PLAYER_FULL_SCREEN:
                // Same padding as the landscape case of adjustView, using the last stored space.
                mBottomContainer.setPadding(space + 90, 0, 90, 0);
                mBottomProgress.setPadding(space + 90, 0, 90, 0);
                mFullScreen.setSelected(true);
                // The custom and select-video buttons appear only if their flags were set before
                // entering full screen.
                if (showIvCustom) {
                    ivCustom.setVisibility(VISIBLE);
                }
                speed.setVisibility(VISIBLE);
                if (showSelectVideoBtn) {
                    tvSelectVideo.setVisibility(VISIBLE);
                }
                break;
        }
    }

    @Override
    public void adjustView(int orient, int space) {
        // Stored even for orientations that change no padding. Example: space 60 gives padding 150
        // left and 90 right in landscape, and 90 left and 150 right in reverse landscape.
        this.space = space;
        if (orient == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            mBottomContainer.setPadding(0, 0, 0, 0);
            mBottomProgress.setPadding(0, 0, 0, 0);
        } else if (orient == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            mBottomContainer.setPadding(space + 90, 0, 90, 0);
            mBottomProgress.setPadding(space + 90, 0, 90, 0);
        } else if (orient == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            mBottomContainer.setPadding(90, 0, space + 90, 0);
            mBottomProgress.setPadding(90, 0, space + 90, 0);
        }
    }

    /**
     * 更新进度，在此方法中更新进度条进度
     */
    @Override
    public void setProgress(int duration, int position) {
        // Skipped during a drag so the user's thumb position is not overwritten.
        if (mIsDragging) {
            return;
        }
        if (duration > 0) {
            mVideoProgress.setEnabled(true);
            // Computed in double to avoid int overflow. Example: position 50000, duration 200000,
            // max 1000 gives 0.25 × 1000 = 250.
            int pos = (int) (1.0 * position / duration * mVideoProgress.getMax());
            mVideoProgress.setProgress(pos);
            mBottomProgress.setProgress(pos);
            int percent = mControlWrapper.getBufferedPercentage();
            // From 95 percent buffered the secondary bar is snapped to its maximum so it can reach
            // the end.
            if (percent >= 95) { //解决缓冲进度不能100%问题
                mVideoProgress.setSecondaryProgress(mVideoProgress.getMax());
                mBottomProgress.setSecondaryProgress(mBottomProgress.getMax());
            } else {
                // percent × 10 maps 0–100 onto a 0–1000 scale.
                mVideoProgress.setSecondaryProgress(percent * 10);
                mBottomProgress.setSecondaryProgress(percent * 10);
            }

            mTotalTime.setText(PlayerUtils.stringForTime(duration));
            mCurrTime.setText(PlayerUtils.stringForTime(position));

            // The listener is told on every update that has a positive duration.
            if (onPositionChangedListener != null) {
                onPositionChangedListener.onPositionChanged(duration, position);
            }
        } else {
            // A zero or negative duration disables seeking and leaves both bars and the time
            // labels as they were.
            mVideoProgress.setEnabled(false);
        }
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        // Locking hides the bar and unlocking shows it again, notifying the state listener either
        // way.
        if (isLocked) {
            hide(null);
        } else {
            show(null);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fullscreen) {
            toggleFullScreen();
        } else if (id == R.id.iv_play) {
            mControlWrapper.togglePlay();
        } else if (id == R.id.speed) {
            // The speed button opens or closes the option panel.
            if (fl_speed.getVisibility() == GONE) {
                fl_speed.setVisibility(VISIBLE);
            } else {
                fl_speed.setVisibility(GONE);
            }

        } else if (id == R.id.tv_speed_2) {
            // Each option sets the speed, closes the panel, labels the speed button and moves the
            // highlight to the chosen option.
            mControlWrapper.setSpeed(2);
            fl_speed.setVisibility(GONE);
            speed.setText("2x");
            updateSpeed(2);

        } else if (id == R.id.tv_speed_1_75) {
            mControlWrapper.setSpeed(1.75f);
            fl_speed.setVisibility(GONE);
            speed.setText("1.75x");
            updateSpeed(1.75);

        } else if (id == R.id.tv_speed_1_5) {
            mControlWrapper.setSpeed(1.5f);
            fl_speed.setVisibility(GONE);
            speed.setText("1.5x");
            updateSpeed(1.5);

        } else if (id == R.id.tv_speed_1_25) {
            mControlWrapper.setSpeed(1.25f);
            fl_speed.setVisibility(GONE);
            speed.setText("1.25x");
            updateSpeed(1.25);

        } else if (id == R.id.tv_speed_1) {
            mControlWrapper.setSpeed(1);
            fl_speed.setVisibility(GONE);
            speed.setText("1x");
            updateSpeed(1);

        } else if (id == R.id.tv_speed_0_75) {
            mControlWrapper.setSpeed(0.75f);
            fl_speed.setVisibility(GONE);
            speed.setText("0.75x");
            updateSpeed(0.75);

        } else if (id == R.id.fl_speed) {
            fl_speed.setVisibility(GONE);
        }
    }

    /**
     * Clears every highlight first so at most one option is marked; the value is compared exactly,
     * so a speed outside the six options leaves none highlighted.
     */
    void updateSpeed(double currSpeed) {
        tv_speed_0_75.setBackground(null);
        tv_speed_1.setBackground(null);
        tv_speed_1_25.setBackground(null);
        tv_speed_1_5.setBackground(null);
        tv_speed_1_75.setBackground(null);
        tv_speed_2.setBackground(null);
        if (currSpeed == 0.75) {
            tv_speed_0_75.setBackgroundResource(R.drawable.bg_speed);
        } else if (currSpeed == 1.0) {
            tv_speed_1.setBackgroundResource(R.drawable.bg_speed);
        } else if (currSpeed == 1.25) {
            tv_speed_1_25.setBackgroundResource(R.drawable.bg_speed);
        } else if (currSpeed == 1.5) {
            tv_speed_1_5.setBackgroundResource(R.drawable.bg_speed);
        } else if (currSpeed == 1.75) {
            tv_speed_1_75.setBackgroundResource(R.drawable.bg_speed);
        } else if (currSpeed == 2) {
            tv_speed_2.setBackgroundResource(R.drawable.bg_speed);
        }
    }

    public boolean hasSetSpeed() {
        // False while the label is "1x" or the initial label; true after any other speed has been
        // chosen from the menu.
        return !(speed.getText().toString().equals("1x") || speed.getText().toString().equals("倍速"));
    }

    private void toggleFullScreen() {
        // Finds the hosting Activity from the context, which the wrapper needs to change
        // orientation.
        Activity activity = PlayerUtils.scanForActivity(getContext());
        mControlWrapper.toggleFullScreen(activity);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pauses progress polling and the auto-hide timer so the bar stays put and visible during
        // the drag.
        mIsDragging = true;
        mControlWrapper.stopProgress();
        mControlWrapper.stopFadeOut();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        long duration = mControlWrapper.getDuration();
        // Computed in long to avoid overflow. Example: duration 200000, progress 250, max 1000
        // gives 50000.
        long newPosition = (duration * seekBar.getProgress()) / mVideoProgress.getMax();
        mControlWrapper.seekTo((int) newPosition);
        mIsDragging = false;
        // Dragging is cleared before polling restarts, so the next setProgress call can move the
        // thumb again.
        mControlWrapper.startProgress();
        mControlWrapper.startFadeOut();
        tvLoading.setVisibility(VISIBLE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made by setProgress are ignored; only a user drag updates the time label, and
        // the actual seek waits for release.
        if (!fromUser) {
            return;
        }

        long duration = mControlWrapper.getDuration();
        long newPosition = (duration * progress) / mVideoProgress.getMax();
        mCurrTime.setText(PlayerUtils.stringForTime((int) newPosition));
    }

    public void showFullScreen() {
        mFullScreen.setVisibility(VISIBLE);
    }

    public void hideFullScreen() {
        mFullScreen.setVisibility(GONE);
    }

    public void showBottomProgressMargin() {
        // Replaces the strip's layout params with a 0.5 dp high, full-width strip at the bottom,
        // lifted 45 dp above the edge.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DpUil.dp2px(mContext, 0.5f));
        params.bottomMargin = DpUil.dp2px(mContext, 45);
        params.gravity = Gravity.BOTTOM;
        mBottomProgress.setLayoutParams(params);
    }

    /**
     * Optional; show and hide check it for null before notifying it.
     */
    VideoView.OnControllerStateChangeListener onControllerStateChangeListener;

    public void setOnControllerStateChangeListener(VideoView.OnControllerStateChangeListener onControllerStateChangeListener) {
        this.onControllerStateChangeListener = onControllerStateChangeListener;
    }

    /**
     * 显示长按滑动的倍速播放
     */
    public void showLongClickSpeed(int speed) {
        tv_speed.setVisibility(VISIBLE);
        // Shows the given whole-number speed in a separate label, apart from the speed menu.
        tv_speed.setText("倍速X" + speed);
    }

    /**
     * 隐藏掉长按滑动的倍速播放
     */
    public void hideLongClickSpeed() {
        tv_speed.setVisibility(GONE);
    }

    public void setCurrTime(int sec) {
        mCurrTime.setText(PlayerUtils.stringForTime(sec));
    }

    public void setTotalTime(int sec) {
        mTotalTime.setText(PlayerUtils.stringForTime(sec));
    }

    public void setOnPositionChangedListener(VideoView.OnPositionChangedListener onPositionChangedListener) {
        this.onPositionChangedListener = onPositionChangedListener;
    }

    /**
     * Optional; setProgress checks it for null.
     */
    VideoView.OnPositionChangedListener onPositionChangedListener;

    public TextView getFloatBtn() {
        return tvFloat;
    }

    public ImageView getIvCustom() {
        return ivCustom;
    }

    /**
     * Only sets the flag; the button's visibility changes the next time full screen is entered.
     */
    public void showIvCustom(boolean showIvCustom) {
        this.showIvCustom = showIvCustom;
    }

    public TextView getTvSelectVideo() {
        return tvSelectVideo;
    }

    public void showSelectVideoBtn() {
        // Nothing in this class clears this flag.
        showSelectVideoBtn = true;
    }

    @Override
    public View getView() {
        // The controller adds this view itself as the component's view.
        return this;
    }
}
