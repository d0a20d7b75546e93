/*
 * Gives the controller's components one FrameLayout base: attach stores the ControlWrapper they
 * use to drive the player, getView hands the component itself to the controller, and every other
 * IControlComponent call is an empty default that a subclass overrides only for the events it
 * reacts to.
 */
package com.fentero.player.videocontroller.component;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.fentero.player.videoplayer.controller.ControlWrapper;
import com.fentero.player.videoplayer.controller.IControlComponent;

/** The components below: the ControlWrapper they are given, and no-ops for the calls they ignore. */
abstract class BaseComponent extends FrameLayout implements IControlComponent {

    /**
     * Null until attach runs; the click handlers in subclasses call through it, so they need
     * attach to have run first.
     */
    protected ControlWrapper mControlWrapper;

    BaseComponent(Context context) {
        super(context);
    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void show(Animation anim) {
    }

    @Override
    public void hide(Animation anim) {
    }

    @Override
    public void adjustView(int orientation, int space) {
    }

    @Override
    public void onPlayStateChanged(int playState) {
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }
}
