package com.fentero.player.videoplayer.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.fentero.player.videocontroller.StandardVideoController;
import com.fentero.player.videoplayer.util.PlayerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The player view: render view + player core from VideoViewManager, play and player states.
 * Render view and controller live in mPlayerContainer, which moves into the activity's content
 * for full and tiny screen.
 */
public class BaseVideoView extends FrameLayout {
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;
    public static final int STATE_BUFFERING = 6;
    public static final int STATE_BUFFERED = 7;
    public static final int STATE_START_ABORT = 8;

    public static final int PLAYER_NORMAL = 10;
    public static final int PLAYER_FULL_SCREEN = 11;
    public static final int PLAYER_TINY_SCREEN = 12;

    public static final int SCREEN_SCALE_DEFAULT = 0;
    public static final int SCREEN_SCALE_16_9 = 1;
    public static final int SCREEN_SCALE_4_3 = 2;
    public static final int SCREEN_SCALE_MATCH_PARENT = 3;
    public static final int SCREEN_SCALE_ORIGINAL = 4;
    public static final int SCREEN_SCALE_CENTER_CROP = 5;

    protected StandardVideoController mVideoController;
    protected final FrameLayout mPlayerContainer;
    protected AbstractPlayer mMediaPlayer;
    protected RenderView mRenderView;
    protected String mUrl;
    protected int mCurrentPlayState = STATE_IDLE;
    protected int mCurrentPlayerState = PLAYER_NORMAL;
    protected int mScreenScaleType = SCREEN_SCALE_DEFAULT;
    protected boolean mLooping;
    protected float mSpeed = 1f;
    protected int[] mTinyScreenSize = {0, 0};
    /** pause() came while preparing: stay paused once prepared */
    private boolean mPauseOnPrepared;
    private final List<OnStateChangeListener> mListeners = new ArrayList<>();

    private final AbstractPlayer.PlayerEventListener mPlayerEvents = new AbstractPlayer.PlayerEventListener() {
        @Override
        public void onPrepared() {
            setPlayState(STATE_PREPARED);
            if (mMediaPlayer == null) return;
            if (mSpeed != 1f) mMediaPlayer.setSpeed(mSpeed);
            if (mPauseOnPrepared) {
                setPlayState(STATE_PAUSED);
                return;
            }
            mMediaPlayer.start();
            setPlayState(STATE_PLAYING);
        }

        @Override
        public void onCompletion() {
            setKeepScreenOn(false);
            setPlayState(STATE_PLAYBACK_COMPLETED);
        }

        @Override
        public void onError() {
            setKeepScreenOn(false);
            setPlayState(STATE_ERROR);
        }

        @Override
        public void onBuffering(boolean start) {
            setPlayState(start ? STATE_BUFFERING : STATE_BUFFERED);
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            if (mRenderView != null) mRenderView.setVideoSize(width, height);
        }
    };

    public BaseVideoView(Context context) {
        this(context, null);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPlayerContainer = new FrameLayout(context);
        mPlayerContainer.setBackgroundColor(Color.BLACK);
        addView(mPlayerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public interface OnStateChangeListener {
        void onPlayerStateChanged(int playerState);

        void onPlayStateChanged(int playState);
    }

    public void addOnStateChangeListener(OnStateChangeListener listener) {
        if (!mListeners.contains(listener)) mListeners.add(listener);
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * From idle (or after an error / a mobile-network abort) opens the URL with a new core; from
     * paused or completed plays on.
     */
    public void start() {
        switch (mCurrentPlayState) {
            case STATE_IDLE:
            case STATE_ERROR:
            case STATE_START_ABORT:
                startPlay();
                break;
            case STATE_PREPARING:
                mPauseOnPrepared = false;
                break;
            case STATE_PLAYBACK_COMPLETED:
                mMediaPlayer.seekTo(0);
                playOn();
                break;
            default:
                if (!mMediaPlayer.isPlaying()) playOn();
                break;
        }
    }

    protected void startPlay() {
        if (TextUtils.isEmpty(mUrl)) return;
        if (!VideoViewManager.instance().playOnMobileNetwork() && isMobileNetwork()) {
            setPlayState(STATE_START_ABORT);
            return;
        }
        releasePlayer();
        mPauseOnPrepared = false;
        mMediaPlayer = VideoViewManager.instance().createPlayer(getContext());
        mMediaPlayer.setPlayerEventListener(mPlayerEvents);
        mMediaPlayer.setLooping(mLooping);
        mRenderView = new RenderView(getContext(), mMediaPlayer);
        mRenderView.setScaleType(mScreenScaleType);
        mPlayerContainer.addView(mRenderView, 0,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setKeepScreenOn(true);
        setPlayState(STATE_PREPARING);
        try {
            mMediaPlayer.setDataSource(mUrl);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            mPlayerEvents.onError();
        }
    }

    private boolean isMobileNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private void playOn() {
        mMediaPlayer.start();
        setKeepScreenOn(true);
        setPlayState(STATE_PLAYING);
    }

    public void pause() {
        if (mCurrentPlayState == STATE_PREPARING) {
            mPauseOnPrepared = true;
        } else if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            setKeepScreenOn(false);
            setPlayState(STATE_PAUSED);
        }
    }

    /** Plays on only when paused (a pause while preparing is taken back). */
    public void resume() {
        if (mCurrentPlayState == STATE_PAUSED) playOn();
        else if (mCurrentPlayState == STATE_PREPARING) mPauseOnPrepared = false;
    }

    /** Releases the core and the render view; back to idle. Listeners and controller stay. */
    public void release() {
        if (mCurrentPlayState == STATE_IDLE && mMediaPlayer == null) return;
        releasePlayer();
        setPlayState(STATE_IDLE);
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mRenderView != null) {
            mPlayerContainer.removeView(mRenderView);
            mRenderView = null;
        }
        setKeepScreenOn(false);
    }

    /** A core exists and has been prepared (also when paused, buffering or completed). */
    protected boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentPlayState != STATE_ERROR && mCurrentPlayState != STATE_IDLE
                && mCurrentPlayState != STATE_PREPARING && mCurrentPlayState != STATE_START_ABORT;
    }

    public void seekTo(long pos) {
        if (isInPlaybackState()) mMediaPlayer.seekTo(pos);
    }

    public long getCurrentPosition() {
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return isInPlaybackState() ? mMediaPlayer.getDuration() : 0;
    }

    public int getBufferedPercentage() {
        return mMediaPlayer != null ? mMediaPlayer.getBufferedPercentage() : 0;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    public void togglePlay() {
        if (isPlaying()) pause();
        else start();
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
        if (isInPlaybackState()) mMediaPlayer.setSpeed(speed);
    }

    public float getSpeed() {
        return mSpeed;
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
        if (mMediaPlayer != null) mMediaPlayer.setLooping(looping);
    }

    /** 0 default, 1 16:9, 2 4:3, 3 fill, 4 original, 5 centre crop (the render view's measure). */
    public void setScreenScaleType(int screenScaleType) {
        mScreenScaleType = screenScaleType;
        if (mRenderView != null) mRenderView.setScaleType(screenScaleType);
    }

    /** The player fills the activity's content view. */
    public void startFullScreen() {
        if (mCurrentPlayerState == PLAYER_FULL_SCREEN) return;
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (activity == null) return;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        moveContainer(activity.findViewById(android.R.id.content),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setPlayerState(PLAYER_FULL_SCREEN);
    }

    public void stopFullScreen() {
        if (mCurrentPlayerState != PLAYER_FULL_SCREEN) return;
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (activity != null) activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        moveContainer(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setPlayerState(PLAYER_NORMAL);
    }

    public boolean isFullScreen() {
        return mCurrentPlayerState == PLAYER_FULL_SCREEN;
    }

    /** A small window at the bottom right of the activity's content (from normal only). */
    public void startTinyScreen() {
        if (mCurrentPlayerState != PLAYER_NORMAL) return;
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (activity == null) return;
        int width = mTinyScreenSize[0] > 0 ? mTinyScreenSize[0] : getResources().getDisplayMetrics().widthPixels / 2;
        int height = mTinyScreenSize[1] > 0 ? mTinyScreenSize[1] : width * 9 / 16;
        moveContainer(activity.findViewById(android.R.id.content),
                new LayoutParams(width, height, Gravity.BOTTOM | Gravity.END));
        setPlayerState(PLAYER_TINY_SCREEN);
    }

    public void stopTinyScreen() {
        if (mCurrentPlayerState != PLAYER_TINY_SCREEN) return;
        moveContainer(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setPlayerState(PLAYER_NORMAL);
    }

    /** {width, height} in px of the tiny screen; 0 keeps the default. */
    public void setTinyScreenSize(int[] tinyScreenSize) {
        mTinyScreenSize = tinyScreenSize;
    }

    private void moveContainer(ViewGroup parent, LayoutParams params) {
        ((ViewGroup) mPlayerContainer.getParent()).removeView(mPlayerContainer);
        parent.addView(mPlayerContainer, params);
    }

    public int getCurrentPlayState() {
        return mCurrentPlayState;
    }

    public int getCurrentPlayerState() {
        return mCurrentPlayerState;
    }

    protected void setPlayState(int playState) {
        mCurrentPlayState = playState;
        if (mVideoController != null) mVideoController.setPlayState(playState);
        for (OnStateChangeListener l : new ArrayList<>(mListeners)) l.onPlayStateChanged(playState);
    }

    protected void setPlayerState(int playerState) {
        mCurrentPlayerState = playerState;
        if (mVideoController != null) mVideoController.setPlayerState(playerState);
        for (OnStateChangeListener l : new ArrayList<>(mListeners)) l.onPlayerStateChanged(playerState);
    }

    /**
     * Puts the controller over the render view and hands it this player
     * (controller.setMediaPlayer(this)); the controller then gets every play/player state.
     */
    public void setVideoController(StandardVideoController videoController) {
        if (mVideoController != null) mPlayerContainer.removeView(mVideoController);
        mVideoController = videoController;
        if (videoController == null) return;
        if (videoController.getParent() != null) ((ViewGroup) videoController.getParent()).removeView(videoController);
        videoController.setMediaPlayer(this);
        mPlayerContainer.addView(videoController, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public StandardVideoController getController() {
        return mVideoController;
    }
}
