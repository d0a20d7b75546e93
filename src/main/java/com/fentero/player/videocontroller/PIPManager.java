package com.fentero.player.videocontroller;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.fentero.player.videoplayer.player.VideoView;
import com.fentero.player.videoplayer.player.VideoViewManager;
import com.videocontroller.R;

import java.util.HashMap;

/**
 * Floating-window playback of the VideoView kept in VideoViewManager under a tag. While the float
 * window shows, the page's pause leaves playback alone.
 */
public class PIPManager {
    private static final HashMap<String, PIPManager> sInstances = new HashMap<>();

    private final Context mContext;
    private final String mTag;
    private final VideoView mVideoView;
    private final WindowManager mWindowManager;
    private final FrameLayout mFloatView;
    private ViewGroup mPageParent;
    private StandardVideoController mPageController;
    private boolean mIsShowing;
    private Class<?> mActClass;

    private PIPManager(Context context, String tag) {
        mContext = context.getApplicationContext();
        mTag = tag;
        VideoView videoView = VideoViewManager.instance().get(tag);
        if (videoView == null) {
            videoView = new VideoView(context);
            VideoViewManager.instance().add(videoView, tag);
        }
        mVideoView = videoView;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mFloatView = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.pip_float_window, null);
        // close: playback stops and the view goes back into the page with the page's controller
        mFloatView.findViewById(R.id.pip_close).setOnClickListener(v -> {
            stopFloatWindow();
            mPageParent.addView(mVideoView);
            mVideoView.setVideoController(mPageController);
            mVideoView.release();
        });
        mFloatView.findViewById(R.id.pip_back).setOnClickListener(v -> {
            Intent intent = new Intent(mContext, mActClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            mContext.startActivity(intent);
        });
    }

    /** One manager and one VideoView per tag (made and registered if missing). */
    public static PIPManager getInstance(Context context, String tag) {
        PIPManager manager = sInstances.get(tag);
        if (manager == null) {
            manager = new PIPManager(context, tag);
            sInstances.put(tag, manager);
        }
        return manager;
    }

    /** The page that "back" in the float window opens. */
    public void setActClass(Class<?> cls) {
        mActClass = cls;
    }

    /** The VideoView leaves its page parent and controller for an overlay window at the bottom right. */
    public void startFloatWindow() {
        if (mIsShowing) return;
        mVideoView.stopTinyScreen();
        mPageParent = (ViewGroup) mVideoView.getParent();
        mPageController = mVideoView.getController();
        mPageParent.removeView(mVideoView);
        mVideoView.setVideoController(null);
        mFloatView.addView(mVideoView, 0, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        int width = mContext.getResources().getDisplayMetrics().widthPixels / 2;
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, width * 9 / 16, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM | Gravity.END;
        mWindowManager.addView(mFloatView, params);
        mIsShowing = true;
    }

    /** Removes the window; the VideoView is left without a parent for the page to add back. */
    public void stopFloatWindow() {
        if (!mIsShowing) return;
        mWindowManager.removeView(mFloatView);
        mFloatView.removeView(mVideoView);
        mIsShowing = false;
    }

    public boolean isStartFloatWindow() {
        return mIsShowing;
    }

    public void resume() {
        mVideoView.resume();
    }

    public void pause() {
        if (!mIsShowing) mVideoView.pause();
    }

    /** Stops the float window, releases the VideoView and forgets it and this manager. */
    public void reset() {
        stopFloatWindow();
        mVideoView.release();
        VideoViewManager.instance().remove(mTag);
        sInstances.remove(mTag);
    }

    /** Back leaves the tiny screen; true only then (full screen is left to the page). */
    public boolean onBackPress() {
        if (mVideoView.getCurrentPlayerState() != VideoView.PLAYER_TINY_SCREEN) return false;
        mVideoView.stopTinyScreen();
        return true;
    }
}
