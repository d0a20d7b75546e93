package com.fentero.player.videoplayer.controller;

import android.view.View;
import android.view.animation.Animation;

/**
 * A part of the controller (prepare view, control bar, title, ...). The controller hands every part
 * the play and player states, the progress ticks, the lock state and its own show/hide.
 */
public interface IControlComponent {

    void attach(ControlWrapper controlWrapper);

    View getView();

    void show(Animation anim);

    void hide(Animation anim);

    void adjustView(int orientation, int space);

    void onPlayStateChanged(int playState);

    void onPlayerStateChanged(int playerState);

    void setProgress(int duration, int position);

    void onLockStateChanged(boolean isLocked);
}
