// Stand-in for ExoPlayer's SimpleExoPlayer (ExoPlayer is not served): only the members the project's
// EXO player core calls. Playback is handed on to android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.Surface;

import com.google.android.exoplayer2.video.VideoSize;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {
    private final MediaPlayer mPlayer = new MediaPlayer();
    private final List<Listener> mListeners = new ArrayList<>();
    private MediaItem mItem;
    private int mState = STATE_IDLE;
    private boolean mPlayWhenReady;
    private boolean mPrepared;
    private int mBufferedPercentage;
    private float mSpeed = 1f;

    public static final class Builder {
        public Builder(Context context) {
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer();
        }
    }

    private SimpleExoPlayer() {
        mPlayer.setOnPreparedListener(mp -> {
            mPrepared = true;
            if (mSpeed != 1f) setPlaybackSpeed(mSpeed);
            if (mPlayWhenReady) mPlayer.start();
            setState(STATE_READY);
        });
        mPlayer.setOnCompletionListener(mp -> setState(STATE_ENDED));
        mPlayer.setOnErrorListener((mp, what, extra) -> {
            error(new RuntimeException("what " + what + ", extra " + extra));
            return true;
        });
        mPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) setState(STATE_BUFFERING);
            else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) setState(STATE_READY);
            return false;
        });
        mPlayer.setOnBufferingUpdateListener((mp, percent) -> mBufferedPercentage = percent);
        mPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            for (Listener l : new ArrayList<>(mListeners)) l.onVideoSizeChanged(new VideoSize(width, height));
        });
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void setMediaItem(MediaItem item) {
        mItem = item;
    }

    /** Loads the media item; STATE_READY follows once it can play, errors go to onPlayerError. */
    public void prepare() {
        try {
            mPlayer.setDataSource(mItem.uri);
            mPlayer.prepareAsync();
            setState(STATE_BUFFERING);
        } catch (Exception e) {
            error(e);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        mPlayWhenReady = playWhenReady;
        if (!mPrepared) return;
        if (playWhenReady) {
            mPlayer.start();
            if (mState == STATE_ENDED) setState(STATE_READY);
        } else if (mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    public void seekTo(long positionMs) {
        if (mPrepared) mPlayer.seekTo((int) positionMs);
    }

    public long getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return mPrepared ? mPlayer.getDuration() : 0;
    }

    public int getBufferedPercentage() {
        return mBufferedPercentage;
    }

    public void setRepeatMode(int repeatMode) {
        mPlayer.setLooping(repeatMode != REPEAT_MODE_OFF);
    }

    public void setPlaybackSpeed(float speed) {
        mSpeed = speed;
        if (!mPrepared) return;
        boolean playing = mPlayer.isPlaying();
        mPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        // a new speed starts MediaPlayer; keep it paused when it was paused
        if (!playing && mPlayer.isPlaying()) mPlayer.pause();
    }

    public void setVideoSurface(Surface surface) {
        mPlayer.setSurface(surface);
    }

    public void release() {
        mPrepared = false;
        mListeners.clear();
        mPlayer.release();
    }

    private void setState(int state) {
        mState = state;
        for (Listener l : new ArrayList<>(mListeners)) l.onPlaybackStateChanged(state);
    }

    private void error(Exception e) {
        for (Listener l : new ArrayList<>(mListeners)) l.onPlayerError(new PlaybackException(e.getMessage(), e));
    }
}
