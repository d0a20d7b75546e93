// Stand-in for ijkplayer's IjkMediaPlayer (ijkplayer is not served): only the members the project's
// IJK player core calls. Playback is handed on to android.media.MediaPlayer.
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.Surface;

import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {
    private final MediaPlayer mPlayer = new MediaPlayer();
    private boolean mPrepared;
    private float mSpeed = 1f;

    public void setDataSource(String path) throws IOException {
        mPlayer.setDataSource(path);
    }

    public void prepareAsync() {
        mPlayer.prepareAsync();
    }

    public void start() {
        mPlayer.start();
    }

    public void pause() {
        mPlayer.pause();
    }

    public void seekTo(long msec) {
        mPlayer.seekTo((int) msec);
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public long getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return mPrepared ? mPlayer.getDuration() : 0;
    }

    public void setLooping(boolean looping) {
        mPlayer.setLooping(looping);
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
        if (!mPrepared) return;
        boolean playing = mPlayer.isPlaying();
        mPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        // a new speed starts MediaPlayer; keep it paused when it was paused
        if (!playing && mPlayer.isPlaying()) mPlayer.pause();
    }

    public void setSurface(Surface surface) {
        mPlayer.setSurface(surface);
    }

    public void release() {
        mPrepared = false;
        mPlayer.release();
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        mPlayer.setOnPreparedListener(mp -> {
            mPrepared = true;
            if (mSpeed != 1f) setSpeed(mSpeed);
            l.onPrepared(this);
        });
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        mPlayer.setOnCompletionListener(mp -> l.onCompletion(this));
    }

    public void setOnErrorListener(OnErrorListener l) {
        mPlayer.setOnErrorListener((mp, what, extra) -> l.onError(this, what, extra));
    }

    public void setOnInfoListener(OnInfoListener l) {
        mPlayer.setOnInfoListener((mp, what, extra) -> l.onInfo(this, what, extra));
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        mPlayer.setOnBufferingUpdateListener((mp, percent) -> l.onBufferingUpdate(this, percent));
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        mPlayer.setOnVideoSizeChangedListener((mp, w, h) -> l.onVideoSizeChanged(this, w, h, 1, 1));
    }
}
