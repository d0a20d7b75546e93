package com.fentero.player.videoplayer.player;

import android.view.Surface;

/**
 * A player core (MEDIA, EXO or IJK). It reports to BaseVideoView through PlayerEventListener.
 */
public abstract class AbstractPlayer {

    public interface PlayerEventListener {
        void onPrepared();

        void onCompletion();

        void onError();

        /** true when buffering starts, false when it ends */
        void onBuffering(boolean start);

        void onVideoSizeChanged(int width, int height);
    }

    protected PlayerEventListener mListener;
    protected int mBufferedPercentage;

    public void setPlayerEventListener(PlayerEventListener listener) {
        mListener = listener;
    }

    public int getBufferedPercentage() {
        return mBufferedPercentage;
    }

    /** Opens the URL (throws when it cannot) and prepares it; onPrepared follows. */
    public abstract void prepareAsync(String url) throws Exception;

    public abstract void start();

    public abstract void pause();

    public abstract void seekTo(long pos);

    public abstract boolean isPlaying();

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract void setLooping(boolean looping);

    public abstract void setSpeed(float speed);

    public abstract void setSurface(Surface surface);

    public abstract void release();
}
