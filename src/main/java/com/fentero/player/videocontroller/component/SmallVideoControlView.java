/*
 * Draws the bottom bar of a short-video player: a seek bar with buffered progress, a time readout
 * shown while dragging, a pause indicator, a cover image and a playback-speed label. The
 * controller attaches a ControlWrapper and then calls setProgress with duration and position, and
 * onPlayStateChanged on each state change. These callbacks and the seek callbacks all read the
 * wrapper, so attach must come first. Dragging the seek bar sets a flag that blocks setProgress
 * updates and stops the wrapper's progress and fade-out timers; on release it seeks to the chosen
 * point and resumes. setSeekBarHeight switches the bar between thin and thick looks according to
 * state.
 */
package com.fentero.player.videocontroller.component;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fentero.player.util.DpUil;
import com.fentero.player.videoplayer.controller.ControlWrapper;
import com.fentero.player.videoplayer.controller.IControlComponent;
import com.fentero.player.videoplayer.util.PlayerUtils;
import com.fentero.player.videoplayer.player.VideoView;
import com.videocontroller.R;

/**
 * 小视频的控制栏
 */
public class SmallVideoControlView extends FrameLayout implements IControlComponent
        , SeekBar.OnSeekBarChangeListener {

    protected ControlWrapper mControlWrapper;

    private ImageView mPlayBtn;//播放/暂停按钮
    private SeekBar mSeekBar;
    private TextView mTotalTime, mCurrTime,tv_speed;
    private ImageView thumb;
    Context mContext;


    private int mScaledTouchSlop;
    private int mStartX, mStartY;

    /**
     * True from onStartTrackingTouch to onStopTrackingTouch; while it is set, setProgress returns
     * early so player updates do not move the thumb under the finger.
     */
    private boolean mIsDragging;
    int playState;
    private LinearLayout ll_time;

    public SmallVideoControlView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        mSeekBar = findViewById(R.id.seekBar);
        mSeekBar.setOnSeekBarChangeListener(this);
        mTotalTime = findViewById(R.id.total_time);
        mCurrTime = findViewById(R.id.curr_time);
        ll_time = findViewById(R.id.ll_time);
        tv_speed=findViewById(R.id.tv_speed);
        thumb=findViewById(R.id.iv_thumb);
        mPlayBtn = findViewById(R.id.play_btn);
        mScaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mContext=context;
    }

    public SmallVideoControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        mSeekBar = findViewById(R.id.seekBar);
        mSeekBar.setOnSeekBarChangeListener(this);
        mTotalTime = findViewById(R.id.total_time);
        mCurrTime = findViewById(R.id.curr_time);
        ll_time = findViewById(R.id.ll_time);
        tv_speed=findViewById(R.id.tv_speed);
        thumb=findViewById(R.id.iv_thumb);
        mPlayBtn = findViewById(R.id.play_btn);
        mScaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mContext=context;
    }

    public SmallVideoControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        mSeekBar = findViewById(R.id.seekBar);
        mSeekBar.setOnSeekBarChangeListener(this);
        mTotalTime = findViewById(R.id.total_time);
        mCurrTime = findViewById(R.id.curr_time);
        ll_time = findViewById(R.id.ll_time);
        tv_speed=findViewById(R.id.tv_speed);
        thumb=findViewById(R.id.iv_thumb);
        mPlayBtn = findViewById(R.id.play_btn);
        mScaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mContext=context;
    }

    /**
     * Called from every constructor, so a subclass layout must still contain every id looked up
     * there.
     */
    protected int getLayoutId() {
        return R.layout.dkplayer_layout_small_video_control_view;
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
    public void adjustView(int orientation, int space) {

    }

    @Override
    public void show(Animation anim) {

    }



    @Override
    public void hide(Animation anim) {

    }

    @Override
    public void setProgress(int duration, int position) {
        if (mIsDragging) {
            return;
        }
        // A duration of 0 or less disables the seek bar and leaves both time texts unchanged.
        if (duration > 0) {
            mSeekBar.setEnabled(true);
            // Maps the position into the seek bar's range in double arithmetic; for example,
            // position 30000 of 120000 with a max of 1000 gives 250.
            int pos = (int) (1.0 * position / duration * mSeekBar.getMax());
            mSeekBar.setProgress(pos);
            int percent = mControlWrapper.getBufferedPercentage();
            // Buffering at 95% or more fills the secondary bar; below that the percent is
            // multiplied by ten, so 40 gives 400.
            if (percent >= 95) {//缓冲达到95%以上时显示为满
                mSeekBar.setSecondaryProgress(mSeekBar.getMax());
            } else {
                mSeekBar.setSecondaryProgress(percent * 10);
            }
            mTotalTime.setText(" / " + PlayerUtils.stringForTime(duration));
            mCurrTime.setText(PlayerUtils.stringForTime(position));
        } else {
            mSeekBar.setEnabled(false);
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        this.playState=playState;
        // The time readout is hidden on every state change, so it appears only during a drag.
        ll_time.setVisibility(GONE);
        switch (playState) {
            case VideoView.STATE_ERROR:
                // Error shows a toast, thins the bar and stops progress polling.
                Toast.makeText(getContext(), R.string.dkplayer_error_message, Toast.LENGTH_SHORT).show();
                setSeekBarHeight(1f);
                mControlWrapper.stopProgress();
                break;
            // Idle shows the cover and resets both progress values to 0.
            case VideoView.STATE_IDLE:
                thumb.setVisibility(VISIBLE);
                mPlayBtn.setVisibility(GONE);
                mSeekBar.setProgress(0);
                mSeekBar.setSecondaryProgress(0);
                setSeekBarHeight(1f);
                break;
            // These states thin the bar and stop progress polling without touching the cover or
            // button.
            case VideoView.STATE_PREPARING:
            case VideoView.STATE_PREPARED:
            case VideoView.STATE_START_ABORT:
                setSeekBarHeight(1f);
                mControlWrapper.stopProgress();
                break;
            // Playing hides the cover and pause indicator and starts the wrapper's progress
            // updates, which feed setProgress.
            case VideoView.STATE_PLAYING:
                thumb.setVisibility(GONE);
                mPlayBtn.setVisibility(GONE);
                setSeekBarHeight(1f);
                mControlWrapper.startProgress();
                break;
            case VideoView.STATE_PAUSED:
                thumb.setVisibility(GONE);
                mPlayBtn.setVisibility(VISIBLE);
                // Pause thickens the bar: 5 selects the h3 drawable on API 23 and above, or a
                // height of 5 dp below that.
                setSeekBarHeight(5f);
                break;
            case VideoView.STATE_PLAYBACK_COMPLETED:
                mSeekBar.setProgress(0);
                mSeekBar.setSecondaryProgress(0);
                setSeekBarHeight(1f);
                break;
            default:
                break;
        }
    }


    @Override
    public void onPlayerStateChanged(int playerState) {

    }

    @Override
    public void onLockStateChanged(boolean isLocked) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mIsDragging = true;
        // Stopping progress and fade-out keeps player updates from overwriting the bar and keeps
        // the controls from hiding mid-drag.
        mControlWrapper.stopProgress();
        mControlWrapper.stopFadeOut();
        ll_time.setVisibility(VISIBLE);
        setSeekBarHeight(3f);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        long duration = mControlWrapper.getDuration();
        // Converts progress back to milliseconds in long arithmetic; duration 120000 with progress
        // 250 of 1000 gives 30000. start() below also resumes a video that was paused.
        long newPosition = (duration * seekBar.getProgress()) / mSeekBar.getMax();
        mControlWrapper.seekTo((int) newPosition);
        mIsDragging = false;
        mControlWrapper.startProgress();
        mControlWrapper.startFadeOut();
        mControlWrapper.start();
        ll_time.setVisibility(GONE);
        setSeekBarHeight(1f);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls also reach this callback; only user drags update the time
        // text.
        if (!fromUser) {
            return;
        }

        long duration = mControlWrapper.getDuration();
        long newPosition = (duration * progress) / mSeekBar.getMax();
        mCurrTime.setText(PlayerUtils.stringForTime((int) newPosition));
    }

    void setSeekBarHeight(float height){
        // On API 23 and above, exactly 1f picks the h1 drawable and any other value picks h3.
        // Below that, new LinearLayout params replace the bar's existing ones, with the height in
        // dp and an 8 dp bottom margin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(height==1f){
                mSeekBar.setProgressDrawableTiled(getResources().getDrawable(R.drawable.dkplayer_seekbar_h1));
            }else{
                mSeekBar.setProgressDrawableTiled(getResources().getDrawable(R.drawable.dkplayer_seekbar_h3));
            }

        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DpUil.dp2px(mContext, height));
            params.bottomMargin = DpUil.dp2px(mContext, 8f);
            mSeekBar.setLayoutParams(params);
        }
    }
    public ImageView getThumb() {
        return thumb;
    }

    public void showLongClickSpeed(int speed) {
        tv_speed.setVisibility(VISIBLE);
        // Shows the speed label with the given multiplier appended; for example, 2 ends the text
        // with "2".
        tv_speed.setText("倍速X"+speed);
    }

    public void hideLongClickSpeed() {
        tv_speed.setVisibility(GONE);
    }
}
