/*
 * Plays one video at a time. start takes a core from VideoViewManager, wraps it in a RenderView
 * and prepares the URL, and the core's events come back through mPlayerEvents, which moves the
 * play state. Each play-state or player-state change goes through setPlayState or setPlayerState,
 * which notify the controller first and then each OnStateChangeListener in the order added. Full
 * and tiny screen detach mPlayerContainer, with the render view and controller inside, and add it
 * to the activity's content view; stopping moves it back into this view. Reads and seeks reach the
 * core only in the prepared-to-buffered range.
 */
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
    /**
     * The order matters: prepared (2) through buffered (7) is the range isInPlaybackState accepts,
     * and components compare with checks such as < STATE_PLAYING.
     */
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

    /**
     * Screen states, held in mCurrentPlayerState apart from the play state.
     */
    public static final int PLAYER_NORMAL = 10;
    public static final int PLAYER_FULL_SCREEN = 11;
    public static final int PLAYER_TINY_SCREEN = 12;

    protected StandardVideoController mVideoController;
    private final FrameLayout mPlayerContainer;
    /**
     * Null while idle and after release; startPlay sets it.
     */
    AbstractPlayer mMediaPlayer;
    private RenderView mRenderView;
    private String mUrl;
    private int mCurrentPlayState = STATE_IDLE;
    private int mCurrentPlayerState = PLAYER_NORMAL;
    private int mScreenScaleType;
    private boolean mLooping;
    private float mSpeed = 1f;
    /**
     * Replaced, not copied, by setTinyScreenSize; {0, 0} gives half the screen width and a 16:9
     * height.
     */
    private int[] mTinyScreenSize = {0, 0};
    /** pause() came while preparing: stay paused once prepared */
    private boolean mPauseOnPrepared;
    private final List<OnStateChangeListener> mListeners = new ArrayList<>();

    private final AbstractPlayer.PlayerEventListener mPlayerEvents = new AbstractPlayer.PlayerEventListener() {
        @Override
        public void onPrepared() {
            // PREPARED is reported first even when playback goes straight on, so components see
            // every step.
            setPlayState(STATE_PREPARED);
            // A pause that came while preparing ends here as paused, without starting the core.
            if (mPauseOnPrepared) setPlayState(STATE_PAUSED);
            else playOn();
            // A speed chosen before the core was ready is applied now, and setSpeed keeps a paused
            // core paused.
            if (mSpeed != 1f) setSpeed(mSpeed);
        }

        @Override
        public void onCompletion() {
            setPlayState(STATE_PLAYBACK_COMPLETED);
        }

        @Override
        public void onError() {
            setPlayState(STATE_ERROR);
        }

        @Override
        public void onBuffering(boolean start) {
            // Buffering end reports BUFFERED (7), not PLAYING, so components that treat it as
            // playing check both states.
            setPlayState(start ? STATE_BUFFERING : STATE_BUFFERED);
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            // mRenderView is created before prepareAsync, so it exists when the core reports a
            // size.
            mRenderView.setVideoSize(width, height);
        }
    };

    public BaseVideoView(Context context) {
        this(context, null);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPlayerContainer = new FrameLayout(context);
        mPlayerContainer.setBackgroundColor(Color.BLACK);
        // The container starts as this view's only child; moveContainer later takes it out and
        // puts it back.
        addView(mPlayerContainer);
    }

    public interface OnStateChangeListener {
        void onPlayerStateChanged(int playerState);

        void onPlayStateChanged(int playState);
    }

    public void addOnStateChangeListener(OnStateChangeListener listener) {
        mListeners.add(listener);
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * From idle (or after an error / a mobile-network abort) opens the URL with a new core; from
     * paused or completed plays on. On a mobile network it aborts (state 8) where the controller can
     * show the warning, until VideoViewManager allows it.
     */
    public void start() {
        // Example: from PAUSED (4) or BUFFERED (7) the default branch calls playOn only if the
        // core is not already playing.
        switch (mCurrentPlayState) {
            case STATE_IDLE:
            case STATE_ERROR:
            case STATE_START_ABORT:
                startPlay();
                break;
            case STATE_PREPARING:
                // Start while preparing only cancels an earlier pause; onPrepared then plays.
                mPauseOnPrepared = false;
                break;
            case STATE_PLAYBACK_COMPLETED:
                // Replay rewinds the existing core instead of opening the URL again.
                mMediaPlayer.seekTo(0);
                playOn();
                break;
            default:
                if (!mMediaPlayer.isPlaying()) playOn();
                break;
        }
    }

    private void startPlay() {
        // With no URL, start does nothing and the state stays as it was.
        if (TextUtils.isEmpty(mUrl)) return;
        // only a controller with a prepare view shows the warning and its button that lifts it
        if (!VideoViewManager.instance().playOnMobileNetwork() && isMobileNetwork()
                && mVideoController != null && mVideoController.getPrepareView() != null) {
            // The check runs again on every later start from this state.
            setPlayState(STATE_START_ABORT);
            return;
        }
        // Any earlier core and render view are released first, so each start from idle, error or
        // abort gets a new core.
        releasePlayer();
        mPauseOnPrepared = false;
        mMediaPlayer = VideoViewManager.instance().createPlayer(getContext());
        mMediaPlayer.setPlayerEventListener(mPlayerEvents);
        mMediaPlayer.setLooping(mLooping);
        // The render view is built around the core and inserted at index 0, so a controller
        // already in the container stays above it.
        mRenderView = new RenderView(getContext(), mMediaPlayer);
        mRenderView.setScaleType(mScreenScaleType);
        mPlayerContainer.addView(mRenderView, 0,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // PREPARING is set before prepareAsync, so a throw moves on from PREPARING to ERROR.
        setPlayState(STATE_PREPARING);
        try {
            mMediaPlayer.prepareAsync(mUrl);
        } catch (Exception e) {
            // The core and render view stay in place until the next start or release.
            setPlayState(STATE_ERROR);
        }
    }

    private boolean isMobileNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network counts as not mobile, so playback goes ahead.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private void playOn() {
        mMediaPlayer.start();
        setPlayState(STATE_PLAYING);
    }

    public void pause() {
        if (mCurrentPlayState == STATE_PREPARING) {
            // Nothing is paused yet; onPrepared checks the flag.
            mPauseOnPrepared = true;
        } else if (isPlaying()) {
            mMediaPlayer.pause();
            setPlayState(STATE_PAUSED);
        }
    }

    /** Plays on only when paused (a pause while preparing is taken back). */
    public void resume() {
        // From PREPARING, start only clears mPauseOnPrepared; every other state except paused does
        // nothing.
        if (mCurrentPlayState == STATE_PAUSED || mCurrentPlayState == STATE_PREPARING) start();
    }

    /** Releases the core and the render view; back to idle. Listeners and controller stay. */
    public void release() {
        // Already idle with no core: nothing to release, and no repeated IDLE notification.
        if (mCurrentPlayState == STATE_IDLE && mMediaPlayer == null) return;
        releasePlayer();
        setPlayState(STATE_IDLE);
    }

    private void releasePlayer() {
        if (mMediaPlayer == null) return;
        mMediaPlayer.release();
        mMediaPlayer = null;
        mPlayerContainer.removeView(mRenderView);
    }

    private boolean isInPlaybackState() {
        // Example: error (-1), idle (0), preparing (1) and start-abort (8) fall outside 2..7, so
        // position and duration read 0; completed (5) is inside.
        return mMediaPlayer != null && mCurrentPlayState >= STATE_PREPARED && mCurrentPlayState <= STATE_BUFFERED;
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
        // Reads the core whenever one exists, including while preparing.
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
        if (!isInPlaybackState()) return;
        boolean playing = mMediaPlayer.isPlaying();
        mMediaPlayer.setSpeed(speed);
        // a new speed starts MediaPlayer; keep it paused
        if (!playing && mMediaPlayer.isPlaying()) mMediaPlayer.pause();
    }

    public float getSpeed() {
        return mSpeed;
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
        // Stored as well, so a core created later gets it in startPlay.
        if (mMediaPlayer != null) mMediaPlayer.setLooping(looping);
    }

    /** 0 default, 1 16:9, 2 4:3, 3 fill, 4 original, 5 centre crop (RenderView measures by it). */
    public void setScreenScaleType(int screenScaleType) {
        mScreenScaleType = screenScaleType;
        // Stored as well, so the next render view created in startPlay uses it.
        if (mRenderView != null) mRenderView.setScaleType(screenScaleType);
    }

    public void startFullScreen() {
        if (isFullScreen()) return;
        // The window flag hides the status bar while in full screen.
        Activity activity = PlayerUtils.scanForActivity(getContext());
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        moveContainer(activity.findViewById(android.R.id.content), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                PLAYER_FULL_SCREEN);
    }

    public void stopFullScreen() {
        if (!isFullScreen()) return;
        PlayerUtils.scanForActivity(getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        moveContainer(this, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, PLAYER_NORMAL);
    }

    public boolean isFullScreen() {
        return mCurrentPlayerState == PLAYER_FULL_SCREEN;
    }

    /** A small window at the bottom right of the activity's content (from normal only). */
    public void startTinyScreen() {
        if (mCurrentPlayerState != PLAYER_NORMAL) return;
        // Example on a 1080 px wide screen with no size set: width 540, height 540 * 9 / 16 = 303
        // by integer division.
        int width = mTinyScreenSize[0] > 0 ? mTinyScreenSize[0] : getResources().getDisplayMetrics().widthPixels / 2;
        // The default height comes from the chosen width, whether that width came from
        // mTinyScreenSize or the screen.
        int height = mTinyScreenSize[1] > 0 ? mTinyScreenSize[1] : width * 9 / 16;
        moveContainer(PlayerUtils.scanForActivity(getContext()).findViewById(android.R.id.content), width, height,
                PLAYER_TINY_SCREEN);
    }

    public void stopTinyScreen() {
        if (mCurrentPlayerState == PLAYER_TINY_SCREEN) {
            moveContainer(this, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, PLAYER_NORMAL);
        }
    }

    /** {width, height} in px of the tiny screen; 0 keeps the default. */
    public void setTinyScreenSize(int[] tinyScreenSize) {
        mTinyScreenSize = tinyScreenSize;
    }

    /** Into parent at that size (a smaller one sits at the bottom right). */
    private void moveContainer(ViewGroup parent, int width, int height, int playerState) {
        ((ViewGroup) mPlayerContainer.getParent()).removeView(mPlayerContainer);
        // The BOTTOM | END gravity only places a container smaller than its parent, which is the
        // tiny screen; match-parent sizes fill the parent.
        parent.addView(mPlayerContainer, new LayoutParams(width, height, Gravity.BOTTOM | Gravity.END));
        // Components hear the new player state only after the container has moved.
        setPlayerState(playerState);
    }

    public int getCurrentPlayState() {
        return mCurrentPlayState;
    }

    public int getCurrentPlayerState() {
        return mCurrentPlayerState;
    }

    private void setPlayState(int playState) {
        mCurrentPlayState = playState;
        // The screen stays on only while playing or buffering; paused, completed and error let it
        // sleep.
        setKeepScreenOn(playState == STATE_PLAYING || playState == STATE_BUFFERING || playState == STATE_BUFFERED);
        // The controller is told before the listeners.
        if (mVideoController != null) mVideoController.setPlayState(playState);
        for (OnStateChangeListener l : mListeners) l.onPlayStateChanged(playState);
    }

    private void setPlayerState(int playerState) {
        mCurrentPlayerState = playerState;
        if (mVideoController != null) mVideoController.setPlayerState(playerState);
        for (OnStateChangeListener l : mListeners) l.onPlayerStateChanged(playerState);
    }

    /** Puts the controller over the render view and hands it this player. */
    public void setVideoController(StandardVideoController videoController) {
        // The previous controller is taken out before the new one is attached.
        mPlayerContainer.removeView(mVideoController);
        mVideoController = videoController;
        if (videoController == null) return;
        // The controller gets this player before it is added last in the container, above the
        // render view.
        videoController.setMediaPlayer(this);
        mPlayerContainer.addView(videoController);
    }

    public StandardVideoController getController() {
        return mVideoController;
    }
}
