/*
 * Shows the poster, start button, loading spinner and mobile-network warning over the player
 * before and at the very start of playback, together with a title bar holding a back button and a
 * bottom bar holding a select-video entry. The controller hands it a ControlWrapper through
 * attach. It then drives the view through onPlayStateChanged, which picks the visible children,
 * and through onPlayerStateChanged and adjustView, which pad or hide the title bar for full screen
 * and orientation. Button clicks go back into the ControlWrapper or to listeners the host sets.
 * attach must run before play states arrive, because the PLAYING and PAUSED branches read the
 * position from the wrapper.
 */
package com.fentero.player.videocontroller.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentero.player.videoplayer.controller.ControlWrapper;
import com.fentero.player.videoplayer.controller.IControlComponent;
import com.fentero.player.videoplayer.player.VideoView;
import com.fentero.player.videoplayer.player.VideoViewManager;
import com.fentero.player.videoplayer.util.PlayerUtils;
import com.videocontroller.R;

/**
 * 视频开始播放之前的界面
 */
public class PrepareView extends FrameLayout implements IControlComponent {


    /**
     * Back listener, reached only when the back button is pressed while not in full screen or when
     * no Activity is found for the context.
     */
    VideoView.OnClickBackListener onClickBackListener;
    private ImageView mThumb;//海报
    private ImageView mStartPlay;//开始播放按钮
    private ProgressBar mLoading;//缓冲
    private FrameLayout mNetWarning;//提醒
    private LinearLayout title_container;
    private ImageView ivBack;
    private LinearLayout bottom_container;
    private TextView tvSelectVideo;

    private ControlWrapper mControlWrapper;

    /**
     * Set only by hideTitle() and never cleared, so once true the title bar stays hidden in normal
     * mode.
     */
    private boolean hideTitle=false;
    /**
     * Set only by showSelectVideoView(); it makes entering full screen show the bottom bar, and
     * PLAYER_NORMAL hides that bar again.
     */
    private boolean showSelectVideoView=false;
    /**
     * Extra title padding passed in through adjustView and added to the fixed 90 px on the
     * landscape side; it starts at 0.
     */
    int space;

    public PrepareView(Context context) {
        super(context);
        // Inflating with attachToRoot true makes the layout's views children of this FrameLayout,
        // so the findViewById calls below can find them; the three constructors do the same work.
        LayoutInflater.from(getContext()).inflate(R.layout.dkplayer_layout_prepare_view, this, true);
        mThumb = findViewById(R.id.thumb);
        mStartPlay = findViewById(R.id.start_play);
        mLoading = findViewById(R.id.loading);
        mNetWarning = findViewById(R.id.net_warning_layout);
        title_container = findViewById(R.id.title_container);
        ivBack=findViewById(R.id.ivBack);
        bottom_container=findViewById(R.id.bottom_container);
        tvSelectVideo=findViewById(R.id.tvSelectVideo);
        space=0;
        // init must come after the lookups, because it attaches listeners to the views found
        // above.
        init();
    }

    public PrepareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.dkplayer_layout_prepare_view, this, true);
        mThumb = findViewById(R.id.thumb);
        mStartPlay = findViewById(R.id.start_play);
        mLoading = findViewById(R.id.loading);
        mNetWarning = findViewById(R.id.net_warning_layout);
        title_container=findViewById(R.id.title_container);
        ivBack=findViewById(R.id.ivBack);
        bottom_container=findViewById(R.id.bottom_container);
        tvSelectVideo=findViewById(R.id.tvSelectVideo);
        space=0;
        init();
    }

    public PrepareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.dkplayer_layout_prepare_view, this, true);
        mThumb = findViewById(R.id.thumb);
        mStartPlay = findViewById(R.id.start_play);
        mLoading = findViewById(R.id.loading);
        mNetWarning = findViewById(R.id.net_warning_layout);
        title_container=findViewById(R.id.title_container);
        ivBack=findViewById(R.id.ivBack);
        bottom_container=findViewById(R.id.bottom_container);
        tvSelectVideo=findViewById(R.id.tvSelectVideo);
        space=0;
        init();
    }

    void init(){
        mStartPlay.setOnClickListener(v->{
            // A host listener replaces the default action, so the wrapper is started only when no
            // listener is set.
            if(onClickPlayBtnListener!=null){
                onClickPlayBtnListener.onClickPlayBtn();
            }else{
                if (mControlWrapper != null)mControlWrapper.start();
            }
        });
        // The retry button on the network warning hides the warning, records in the shared
        // VideoViewManager that playback on a mobile network is allowed, then starts the player.
        findViewById(R.id.status_btn).setOnClickListener((v) -> {
            mNetWarning.setVisibility(GONE);
            VideoViewManager.instance().setPlayOnMobileNetwork(true);
            if (mControlWrapper != null)mControlWrapper.start();
        });
        ivBack.setOnClickListener(v->{
            // In full screen, with an Activity found, back forces portrait and leaves full screen
            // instead of notifying the back listener.
            Activity activity = PlayerUtils.scanForActivity(getContext());
            if (activity != null && mControlWrapper.isFullScreen()) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mControlWrapper.stopFullScreen();
            }else{
                if(onClickBackListener!=null)onClickBackListener.clickBack();
            }
        });
        tvSelectVideo.setOnClickListener(v->{
            if(onClickSelectVideoListener!=null)onClickSelectVideoListener.onSelect();

        });
    }

    /**
     * Makes a tap anywhere on this view start playback, not just a tap on the play button.
     */
    public void setClickStart() {
        setOnClickListener((v) -> {
            if (mControlWrapper != null)mControlWrapper.start();
        });
    }

    public ImageView getThumb() {
        return mThumb;
    }

    public ImageView getStartPlay() {
        return mStartPlay;
    }

    public ProgressBar getLoading() {
        return mLoading;
    }

    public FrameLayout getNetWarning() {
        return mNetWarning;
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
    public void onPlayStateChanged(int playState) {
        switch (playState) {
            // Error, completion and both buffering states hide the whole view.
            case VideoView.STATE_ERROR:
            case VideoView.STATE_PLAYBACK_COMPLETED:
            case VideoView.STATE_BUFFERING:
            case VideoView.STATE_BUFFERED:
                setVisibility(GONE);
                break;
            // Idle resets the view to poster plus start button; bringToFront keeps it above
            // sibling components in the player.
            case VideoView.STATE_IDLE:
                setVisibility(VISIBLE);
                bringToFront();
                mLoading.setVisibility(GONE);
                mNetWarning.setVisibility(GONE);
                mStartPlay.setVisibility(VISIBLE);
                mThumb.setVisibility(VISIBLE);
                break;
            // Preparing swaps the start button for the spinner and leaves the poster's visibility
            // as it was.
            case VideoView.STATE_PREPARING:
                bringToFront();
                setVisibility(VISIBLE);
                mStartPlay.setVisibility(GONE);
                mNetWarning.setVisibility(GONE);
                mLoading.setVisibility(VISIBLE);
                break;
            case VideoView.STATE_PLAYING:
                //刚开始播放时淡出
                if (getVisibility() == VISIBLE && mControlWrapper.getCurrentPosition() <= 1000) {
                    ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha", 1, 0);
                    alpha.setDuration(300);
                    alpha.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            setVisibility(GONE);
                            // Alpha is restored to 1 after hiding, so the next time the view is
                            // shown it is opaque.
                            setAlpha(1f);
                        }
                    });
                    alpha.start();
                } else {
                    setVisibility(GONE);
                }
                break;
            case VideoView.STATE_PAUSED:
                // A pause within the first 1000 ms shows the poster alone, with no button or
                // spinner; later pauses hide the view.
                if (mControlWrapper.getCurrentPosition() <= 1000) {
                    setVisibility(VISIBLE);
                    bringToFront();
                    mLoading.setVisibility(GONE);
                    mNetWarning.setVisibility(GONE);
                    mStartPlay.setVisibility(GONE);
                    mThumb.setVisibility(VISIBLE);
                } else {
                    setVisibility(GONE);
                }
                break;
            // Start abort raises the network warning above the other children and leaves their
            // visibility unchanged.
            case VideoView.STATE_START_ABORT:
                setVisibility(VISIBLE);
                mNetWarning.setVisibility(VISIBLE);
                mNetWarning.bringToFront();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        // Full screen pads the title 90 px on each side plus space on the left; the title is
        // hidden only when hideTitle is set and the wrapper reports not full screen.
        if(playerState == VideoView.PLAYER_FULL_SCREEN){
            title_container.setPadding(space+90, 0,90, 0);
            if(!mControlWrapper.isFullScreen() && hideTitle){//非全屏
                title_container.setVisibility(GONE);
            }else{
                title_container.setVisibility(VISIBLE);
            }
            if(showSelectVideoView)bottom_container.setVisibility(VISIBLE);
        }else if(playerState == VideoView.PLAYER_NORMAL){
            // Normal mode clears the padding and always hides the bottom bar, whatever
            // showSelectVideoView says.
            title_container.setPadding(0, 0,0,0);
            title_container.setVisibility(hideTitle?GONE:VISIBLE);
            bottom_container.setVisibility(GONE);
        }
    }

    @Override
    public void setProgress(int duration, int position) {

    }

    @Override
    public void onLockStateChanged(boolean isLocked) {

    }

    @Override
    public void adjustView(int orientation, int space) {
        // Stores space for later full-screen padding. Portrait clears the padding, landscape puts
        // space+90 on the left, and reverse landscape puts it on the right; with space 60 in
        // landscape the padding is left 150, right 90. Other orientations leave the padding as it
        // was.
        this.space=space;
        if(orientation==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            title_container.setPadding(0, 0,0,0);
        else if(orientation==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            title_container.setPadding(space+90, 0,90,0);
        else if(orientation==ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
            title_container.setPadding(90, 0,space+90,0);
    }

    @Override
    public void show(Animation animation) {

    }

    @Override
    public void hide(Animation animation) {

    }

    public interface OnClickPlayBtnListener{
        void onClickPlayBtn();
    }
    OnClickPlayBtnListener onClickPlayBtnListener;
    public void setOnClickPlayBtnListener(OnClickPlayBtnListener onClickPlayBtnListener) {
        this.onClickPlayBtnListener = onClickPlayBtnListener;
    }

    public void setOnClickBackListener(VideoView.OnClickBackListener onClickBackListener) {
        this.onClickBackListener = onClickBackListener;
    }

    public void showBack(){
        // Shows the title bar without clearing hideTitle, so a later PLAYER_NORMAL hides it again
        // when hideTitle was set.
        title_container.setVisibility(VISIBLE);
    }
    public void hideTitle(){
        hideTitle=true;
        title_container.setVisibility(GONE);
    }
    public void showSelectVideoView(){
        showSelectVideoView=true;
    }

    public interface OnClickSelectVideoListener{
        void onSelect();
    }
    OnClickSelectVideoListener onClickSelectVideoListener;
    public void setOnClickSelectVideoListener(OnClickSelectVideoListener onClickSelectVideoListener) {
        this.onClickSelectVideoListener = onClickSelectVideoListener;
    }
}
