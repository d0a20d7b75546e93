/*
 * Adapts android.media.MediaPlayer to AbstractPlayer: the constructor routes MediaPlayer callbacks
 * into the PlayerEventListener, and the other methods forward one call each. The listener has to
 * be set before any callback arrives, which BaseVideoView.startPlay does before prepareAsync.
 */
package com.fentero.player.videoplayer.player;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.Surface;

/**
 * The MEDIA core: android.media.MediaPlayer.
 */
public class AndroidMediaPlayer extends AbstractPlayer {
    private final MediaPlayer mPlayer = new MediaPlayer();

    public AndroidMediaPlayer() {
        mPlayer.setOnPreparedListener(mp -> mListener.onPrepared());
        mPlayer.setOnCompletionListener(mp -> mListener.onCompletion());
        mPlayer.setOnErrorListener((mp, what, extra) -> {
            mListener.onError();
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        mPlayer.setOnInfoListener((mp, what, extra) -> {
            // Only buffering start and end become events; other info codes are consumed without a
            // callback.
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) mListener.onBuffering(true);
            else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) mListener.onBuffering(false);
            return true;
        });
        // Only the latest percent is kept, and getBufferedPercentage returns it.
        mPlayer.setOnBufferingUpdateListener((mp, percent) -> mBufferedPercentage = percent);
        mPlayer.setOnVideoSizeChangedListener((mp, w, h) -> mListener.onVideoSizeChanged(w, h));
    }

    @Override
    public void prepareAsync(String url) throws Exception {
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
        // MediaPlayer seeks in int milliseconds, so the long position is narrowed.
        mPlayer.seekTo((int) pos);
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
        // A new PlaybackParams speed can start a paused MediaPlayer; BaseVideoView.setSpeed pauses
        // it again.
        mPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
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
