/*
 * Gives components one handle on both the player view and its StandardVideoController. Playback
 * calls such as start, seek, speed and full screen go to the BaseVideoView, while the showing
 * state, progress and fade-out go to the controller. Each method forwards one call, except
 * toggleFullScreen, which also turns the activity.
 */
package com.fentero.player.videoplayer.controller;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.fentero.player.videocontroller.StandardVideoController;
import com.fentero.player.videoplayer.player.BaseVideoView;

/** What a control component may do with the player and its controller. */
public class ControlWrapper {
    private final BaseVideoView mPlayer;
    private final StandardVideoController mController;

    public ControlWrapper(BaseVideoView player, StandardVideoController controller) {
        mPlayer = player;
        mController = controller;
    }

    public void start() {
        mPlayer.start();
    }

    public void togglePlay() {
        mPlayer.togglePlay();
    }

    public void seekTo(long pos) {
        mPlayer.seekTo(pos);
    }

    /**
     * Goes through BaseVideoView.getDuration, so it reads 0 outside the prepared-to-buffered
     * range.
     */
    public long getDuration() {
        return mPlayer.getDuration();
    }

    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    public int getBufferedPercentage() {
        return mPlayer.getBufferedPercentage();
    }

    public void setSpeed(float speed) {
        mPlayer.setSpeed(speed);
    }

    public float getSpeed() {
        return mPlayer.getSpeed();
    }

    public boolean isFullScreen() {
        return mPlayer.isFullScreen();
    }

    public void stopFullScreen() {
        mPlayer.stopFullScreen();
    }

    /** Full screen turns the activity to landscape, leaving it turns it back to portrait. */
    public void toggleFullScreen(Activity activity) {
        // In both branches the orientation request comes first, then the container move, which
        // tells the components the new player state.
        if (isFullScreen()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mPlayer.stopFullScreen();
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mPlayer.startFullScreen();
        }
    }

    /**
     * The live bar reads this to match its bottom container to the controller's visibility.
     */
    public boolean isShowing() {
        return mController.isShowing();
    }

    public void startProgress() {
        mController.startProgress();
    }

    public void stopProgress() {
        mController.stopProgress();
    }

    public void startFadeOut() {
        mController.startFadeOut();
    }

    public void stopFadeOut() {
        mController.stopFadeOut();
    }
}
