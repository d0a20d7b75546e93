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
import com.fentero.player.videoplayer.controller.IControlComponent;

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

    public StandardVideoController initVideoController(Context context, boolean enableFullScreen) {
        VodControlView vodControlView = new VodControlView(context);
        if (!enableFullScreen) vodControlView.hideFullScreen();
        return initController(context, vodControlView);
    }

    public StandardVideoController initLiveController(Context context) {
        return initController(context, new LiveControlView(context));
    }

    public StandardVideoController initSmallVideoController(Context context) {
        return setController(new StandardVideoController(context), new SmallVideoControlView(context));
    }

    /** Prepare, title, complete and error views with the given control bar (none: no controls). */
    private StandardVideoController initController(Context context, IControlComponent... controlView) {
        PrepareView prepareView = new PrepareView(context);
        prepareView.setClickStart();
        // the control bar lowest: the other views bring themselves to the front in their states
        StandardVideoController controller = new StandardVideoController(context);
        controller.addControlComponent(controlView);
        setController(controller, new CompleteView(context), new ErrorView(context), prepareView, new TitleView(context));
        applyListeners();
        return controller;
    }

    /** A new controller starts from the current states (e.g. built while in full screen). */
    private StandardVideoController setController(StandardVideoController controller, IControlComponent... components) {
        controller.addControlComponent(components);
        setVideoController(controller);
        controller.setPlayerState(getCurrentPlayerState());
        controller.setPlayState(getCurrentPlayState());
        return controller;
    }

    /** Hands the kept listeners and error message to the components of the current controller. */
    private void applyListeners() {
        PrepareView prepareView = getComponent(PrepareView.class);
        if (prepareView == null) return;
        prepareView.setOnClickBackListener(mOnClickBackListener);
        getComponent(TitleView.class).setOnClickBackListener(mOnClickBackListener);
        ErrorView errorView = mVideoController.getErrorView();
        errorView.setOnRetryListener(mOnRetryListener);
        errorView.setErrorMsg(mErrorMsg);
        VodControlView vodControlView = getVodControlView();
        if (vodControlView != null) {
            vodControlView.setOnControllerStateChangeListener(mOnControllerStateChangeListener);
            vodControlView.setOnPositionChangedListener(mOnPositionChangedListener);
        }
    }

    /**
     * Before any controller is built, one without a control bar is put in: its prepare, title,
     * complete and error views work, and the setters that need a control view do nothing.
     */
    @Override
    public StandardVideoController getController() {
        if (mVideoController == null) initController(getContext());
        return mVideoController;
    }

    private <T> T getComponent(Class<T> type) {
        return mVideoController == null ? null : mVideoController.getComponent(type);
    }

    public VodControlView getVodControlView() {
        return getComponent(VodControlView.class);
    }

    public LiveControlView getLiveControlView() {
        return getComponent(LiveControlView.class);
    }

    public TitleView getTitleView() {
        return getController().getComponent(TitleView.class);
    }

    public PrepareView getPrepareView() {
        return getController().getComponent(PrepareView.class);
    }

    /** The message the error views show instead of the default one (kept for later controllers). */
    public void setErrorMsg(String errorMsg) {
        mErrorMsg = errorMsg;
        applyListeners();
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
        applyListeners();
    }

    public void setOnRetryListener(OnRetryListener listener) {
        mOnRetryListener = listener;
        applyListeners();
    }

    public void setOnControllerStateChangeListener(OnControllerStateChangeListener listener) {
        mOnControllerStateChangeListener = listener;
        applyListeners();
    }

    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        mOnPositionChangedListener = listener;
        applyListeners();
    }
}
