package com.fentero.player.videoplayer.player;

import android.content.Context;
import android.util.AttributeSet;

import com.fentero.player.videocontroller.StandardVideoController;
import com.fentero.player.videocontroller.component.CompleteView;
import com.fentero.player.videocontroller.component.ErrorView;
import com.fentero.player.videocontroller.component.LiveControlView;
import com.fentero.player.videocontroller.component.PrepareView;
import com.fentero.player.videocontroller.component.SmallVideoControlView;
import com.fentero.player.videocontroller.component.TitleView;
import com.fentero.player.videocontroller.component.VodControlView;

/**
 * The player view with ready-made controllers. The listeners set here are kept and handed to the
 * components of every controller built later.
 */
public class VideoView extends BaseVideoView {

    private OnClickBackListener mOnClickBackListener;
    private OnRetryListener mOnRetryListener;
    private OnControllerStateChangeListener mOnControllerStateChangeListener;
    private OnPositionChangedListener mOnPositionChangedListener;
    private String mErrorMsg;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface OnClickBackListener {
        void clickBack();
    }

    public interface OnControllerStateChangeListener {
        void show(boolean isShowing);
    }

    public interface OnPositionChangedListener {
        void onPositionChanged(int duration, int position);
    }

    public interface OnRetryListener {
        void onRetry();
    }

    public StandardVideoController initVideoController(Context context) {
        return initVideoController(context, true);
    }

    /** Prepare, title, complete and error views with the on-demand control bar. */
    public StandardVideoController initVideoController(Context context, boolean enableFullScreen) {
        VodControlView vodControlView = new VodControlView(context);
        if (!enableFullScreen) vodControlView.hideFullScreen();
        return initController(context, vodControlView);
    }

    /** Like initVideoController with the live control bar. */
    public StandardVideoController initLiveController(Context context) {
        return initController(context, new LiveControlView(context));
    }

    /** The short-video controller: the small control bar, a tap pauses and resumes. */
    public StandardVideoController initSmallVideoController2(Context context) {
        StandardVideoController controller = new StandardVideoController(context);
        controller.addControlComponent(new SmallVideoControlView(context));
        setController(controller);
        return controller;
    }

    private StandardVideoController initController(Context context, com.fentero.player.videoplayer.controller.IControlComponent controlView) {
        StandardVideoController controller = new StandardVideoController(context);
        PrepareView prepareView = new PrepareView(context);
        prepareView.setClickStart();
        // the control bar lowest: the other views bring themselves to the front in their states
        controller.addControlComponent(controlView, new CompleteView(context), new ErrorView(context),
                prepareView, new TitleView(context));
        applyListeners(controller);
        setController(controller);
        return controller;
    }

    /** A new controller starts from the current states (e.g. built while in full screen). */
    private void setController(StandardVideoController controller) {
        setVideoController(controller);
        controller.setPlayerState(getCurrentPlayerState());
        controller.setPlayState(getCurrentPlayState());
    }

    /** Hands the kept listeners and error message to the components of the controller. */
    private void applyListeners(StandardVideoController controller) {
        if (controller == null) return;
        PrepareView prepareView = controller.getPrepareView();
        if (prepareView != null) prepareView.setOnClickBackListener(mOnClickBackListener);
        TitleView titleView = controller.getComponent(TitleView.class);
        if (titleView != null) titleView.setOnClickBackListener(mOnClickBackListener);
        ErrorView errorView = controller.getErrorView();
        if (errorView != null) {
            errorView.setOnRetryListener(mOnRetryListener);
            errorView.setErrorMsg(mErrorMsg);
        }
        VodControlView vodControlView = controller.getComponent(VodControlView.class);
        if (vodControlView != null) {
            vodControlView.setOnControllerStateChangeListener(mOnControllerStateChangeListener);
            vodControlView.setOnPositionChangedListener(mOnPositionChangedListener);
        }
    }

    /** Before any controller is built an empty one is put in, so that its setters do nothing. */
    @Override
    public StandardVideoController getController() {
        if (mVideoController == null) setController(new StandardVideoController(getContext()));
        return mVideoController;
    }

    public VodControlView getVodControlView() {
        return mVideoController == null ? null : mVideoController.getComponent(VodControlView.class);
    }

    public LiveControlView getLiveControlView() {
        return mVideoController == null ? null : mVideoController.getComponent(LiveControlView.class);
    }

    public TitleView getTitleView() {
        return mVideoController == null ? null : mVideoController.getComponent(TitleView.class);
    }

    public PrepareView getPrepareView() {
        return mVideoController == null ? null : mVideoController.getPrepareView();
    }

    /** The message the error views show instead of the default one (kept for later controllers). */
    public void setErrorMsg(String errorMsg) {
        mErrorMsg = errorMsg;
        applyListeners(mVideoController);
    }

    public void setTitle(String title) {
        TitleView titleView = getTitleView();
        if (titleView != null) titleView.setTitle(title);
    }

    public boolean isLocked() {
        return mVideoController != null && mVideoController.isLocked();
    }

    public void setOnClickBackListener(OnClickBackListener listener) {
        mOnClickBackListener = listener;
        applyListeners(mVideoController);
    }

    public void setOnRetryListener(OnRetryListener listener) {
        mOnRetryListener = listener;
        applyListeners(mVideoController);
    }

    public void setOnControllerStateChangeListener(OnControllerStateChangeListener listener) {
        mOnControllerStateChangeListener = listener;
        applyListeners(mVideoController);
    }

    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        mOnPositionChangedListener = listener;
        applyListeners(mVideoController);
    }
}
