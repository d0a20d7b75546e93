// Stand-in for ExoPlayer's PlaybackException (ExoPlayer is not served): the error a listener gets.
package com.google.android.exoplayer2;

public class PlaybackException extends Exception {
    PlaybackException(String message) {
        super(message);
    }
}
