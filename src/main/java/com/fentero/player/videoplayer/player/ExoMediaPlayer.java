/*
 * Adapts a SimpleExoPlayer to AbstractPlayer by forwarding each call to it. Its state changes come
 * back through this class, which is registered as the player's own listener, and are turned into
 * prepared, buffering, completion, error and video-size callbacks on mListener. Two flags carry
 * state between callbacks. mPreparing is set by prepareAsync and cleared at the first READY.
 * mBuffering records that a buffering start was reported, so the matching end is sent only once.
 */
package com.fentero.player.videoplayer.player;

import android.content.Context;
import android.view.Surface;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.video.VideoSize;

/**
 * The EXO core: ExoPlayer's states mapped to prepared, buffering and completion.
 */
public class ExoMediaPlayer extends AbstractPlayer implements Player.Listener {
    private final SimpleExoPlayer mPlayer;
    /**
     * True from prepareAsync until the first STATE_READY. While it is true every other state is
     * swallowed, so buffering seen during preparation never reaches the listener.
     */
    private boolean mPreparing;
    private boolean mBuffering;

    public ExoMediaPlayer(Context context) {
        mPlayer = new SimpleExoPlayer.Builder(context).build();
        mPlayer.addListener(this);
    }

    @Override
    public void prepareAsync(String url) {
        mPreparing = true;
        mPlayer.setMediaItem(MediaItem.fromUri(url));
        mPlayer.prepare();
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (mPreparing) {
            // While preparing, IDLE and BUFFERING are ignored; only READY ends preparation and
            // reports onPrepared once.
            if (state != Player.STATE_READY) return;
            mPreparing = false;
            mListener.onPrepared();
        } else if (state == Player.STATE_BUFFERING) {
            mBuffering = true;
            mListener.onBuffering(true);
        } else if (state == Player.STATE_READY && mBuffering) {
            mBuffering = false;
            mListener.onBuffering(false);
        } else if (state == Player.STATE_ENDED) {
            mListener.onCompletion();
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        mListener.onError();
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        mListener.onVideoSizeChanged(videoSize.width, videoSize.height);
    }

    @Override
    public void start() {
        // Start and pause only toggle playWhenReady, so a start before preparation finishes makes
        // playback begin as soon as the player is ready.
        mPlayer.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        mPlayer.setPlayWhenReady(false);
    }

    @Override
    public void seekTo(long pos) {
        mPlayer.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    @Override
    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mPlayer.getDuration();
    }

    @Override
    public int getBufferedPercentage() {
        return mPlayer.getBufferedPercentage();
    }

    @Override
    public void setLooping(boolean looping) {
        // REPEAT_MODE_ALL loops the single media item, so with looping on STATE_ENDED is not
        // reached and onCompletion is not reported.
        mPlayer.setRepeatMode(looping ? Player.REPEAT_MODE_ALL : Player.REPEAT_MODE_OFF);
    }

    @Override
    public void setSpeed(float speed) {
        mPlayer.setPlaybackSpeed(speed);
    }

    @Override
    public void setSurface(Surface surface) {
        mPlayer.setVideoSurface(surface);
    }

    @Override
    public void release() {
        mPlayer.release();
    }
}
