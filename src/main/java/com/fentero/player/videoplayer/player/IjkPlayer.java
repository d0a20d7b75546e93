/*
 * Adapts ijkplayer's IjkMediaPlayer to AbstractPlayer by forwarding each call, and in the
 * constructor wires the player's callbacks to mListener. Preparation, completion, errors,
 * buffering start and end, and video size are reported as they arrive. Buffered percentage is
 * stored in the inherited mBufferedPercentage field instead of being queried.
 */
package com.fentero.player.videoplayer.player;

import android.view.Surface;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The IJK core: ijkplayer's IjkMediaPlayer.
 */
public class IjkPlayer extends AbstractPlayer {
    private final IjkMediaPlayer mPlayer = new IjkMediaPlayer();

    public IjkPlayer() {
        mPlayer.setOnPreparedListener(mp -> mListener.onPrepared());
        mPlayer.setOnCompletionListener(mp -> mListener.onCompletion());
        // Returning true marks the error as handled, so the player does not go on to call the
        // completion listener for it.
        mPlayer.setOnErrorListener((mp, what, extra) -> {
            mListener.onError();
            return true;
        });
        // Only the two buffering codes map to callbacks; every other info code is dropped.
        mPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) mListener.onBuffering(true);
            else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) mListener.onBuffering(false);
            return true;
        });
        mPlayer.setOnBufferingUpdateListener((mp, percent) -> mBufferedPercentage = percent);
        // The sample aspect ratio (sarNum, sarDen) is ignored, so the view is sized by the raw
        // pixel dimensions.
        mPlayer.setOnVideoSizeChangedListener((mp, w, h, sarNum, sarDen) -> mListener.onVideoSizeChanged(w, h));
    }

    @Override
    public void prepareAsync(String url) throws Exception {
        // setDataSource can throw, which is why prepareAsync declares Exception; onPrepared
        // arrives later through the prepared listener.
        mPlayer.setDataSource(url);
        mPlayer.prepareAsync();
    }

    @Override
    public void start() {
        mPlayer.start();
    }

    @Override
    public void pause() {
        mPlayer.pause();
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
    public void setLooping(boolean looping) {
        mPlayer.setLooping(looping);
    }

    @Override
    public void setSpeed(float speed) {
        mPlayer.setSpeed(speed);
    }

    @Override
    public void setSurface(Surface surface) {
        mPlayer.setSurface(surface);
    }

    @Override
    public void release() {
        mPlayer.release();
    }
}
