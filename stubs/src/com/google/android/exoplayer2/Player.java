// Stand-in for ExoPlayer's Player (ExoPlayer is not served): the states, repeat modes and listener
// that the project's EXO player core uses.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.video.VideoSize;

public interface Player {
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    int REPEAT_MODE_OFF = 0;
    int REPEAT_MODE_ALL = 2;

    interface Listener {
        void onPlaybackStateChanged(int playbackState);

        void onPlayerError(PlaybackException error);

        void onVideoSizeChanged(VideoSize videoSize);
    }
}
