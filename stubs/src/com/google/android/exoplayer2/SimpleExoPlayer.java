// Stand-in for ExoPlayer's SimpleExoPlayer (ExoPlayer is not served): only the members the project's
// EXO player core calls. Playback is handed on to android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.Surface;

import com.google.android.exoplayer2.video.VideoSize;

public class SimpleExoPlayer implements Player {
    private final MediaPlayer mPlayer = new MediaPlayer();
    private Listener mListener;
    private MediaItem mItem;
    private int mBufferedPercentage;

    public static final class Builder {
        /**
         * The context is ignored in this stub, whereas ExoPlayer's builder uses it to build the
         * player.
         */
        public Builder(Context context) {
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer();
        }
    }

    private SimpleExoPlayer() {
        mPlayer.setOnPreparedListener(mp -> mListener.onPlaybackStateChanged(STATE_READY));
        mPlayer.setOnCompletionListener(mp -> mListener.onPlaybackStateChanged(STATE_ENDED));
        mPlayer.setOnErrorListener((mp, what, extra) -> {
            mListener.onPlayerError(new PlaybackException("what " + what + ", extra " + extra));
            return true;
        });
        mPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) mListener.onPlaybackStateChanged(STATE_BUFFERING);
            else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) mListener.onPlaybackStateChanged(STATE_READY);
            return false;
        });
        mPlayer.setOnBufferingUpdateListener((mp, percent) -> mBufferedPercentage = percent);
        mPlayer.setOnVideoSizeChangedListener((mp, width, height) ->
                mListener.onVideoSizeChanged(new VideoSize(width, height)));
    }

    /** The EXO core adds one listener: this one gets every callback. */
    public void addListener(Listener listener) {
        // A second call replaces the first listener in this stub, unlike ExoPlayer, which keeps
        // every added listener. Callbacks arriving before any call here hit a null listener.
        mListener = listener;
    }

    public void setMediaItem(MediaItem item) {
        mItem = item;
    }

    public void prepare() {
        try {
            mPlayer.setDataSource(mItem.uri);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            mListener.onPlayerError(new PlaybackException(e.getMessage()));
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        // Calling this before preparation finishes makes MediaPlayer.start() fail in this stub.
        // ExoPlayer instead holds the flag and starts once ready.
        if (playWhenReady) mPlayer.start();
        else mPlayer.pause();
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public void seekTo(long positionMs) {
        mPlayer.seekTo((int) positionMs);
    }

    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    public long getDuration() {
        return mPlayer.getDuration();
    }

    public int getBufferedPercentage() {
        return mBufferedPercentage;
    }

    public void setRepeatMode(int repeatMode) {
        mPlayer.setLooping(repeatMode != REPEAT_MODE_OFF);
    }

    public void setPlaybackSpeed(float speed) {
        mPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
    }

    public void setVideoSurface(Surface surface) {
        mPlayer.setSurface(surface);
    }

    public void release() {
        mPlayer.release();
    }
}
