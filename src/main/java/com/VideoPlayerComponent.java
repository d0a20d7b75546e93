/*
 * Wraps a MyVideoView player as a uni-app native component, so page script can drive it through
 * properties, JS methods and events. Player, controller, position, retry and back callbacks become
 * page events through fireEvent, each carrying its values under a "detail" map. The fields
 * enableGesture, enableLongClickSpeed, times and hideController hold settings across calls;
 * parseData, play and playWithPosition re-apply them whenever they build a new controller. The
 * playlist flow needs setVideoList first, because playWithPosition and playWithJson read the list,
 * overlay view and callback that it stores. Playlist results go to that callback with code 0 for
 * an item picked, 1 for the custom button, 2 for an item loaded and -1 for an error.
 */
package com;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fentero.bean.VideoConfigBean;
import com.fentero.player.util.JsonUtils;
import com.fentero.player.videocontroller.component.VideoListView;
import com.fentero.player.videoplayer.player.BaseVideoView;
import com.fentero.player.videoplayer.player.VideoViewManager;
import com.fentero.player.view.MyVideoView;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;
import io.dcloud.feature.uniapp.ui.component.UniVContainer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The host view is the MyVideoView built in initComponentHostView, and the player methods reach
 * the player through getHostView().getVideoView().
 */
public class VideoPlayerComponent extends UniVContainer<MyVideoView> {


    /**
     * Log tag shared by every Log.e call in this component.
     */
    public static String TAG = "videoplayer";

    /**
     * Settings that must outlive a single controller. Each controller rebuild calls
     * enableGesture() or enableLongClickSpeed() again while the matching flag is true. Gestures
     * start enabled and long-press speed starts disabled.
     */
    boolean enableGesture = true,
            enableLongClickSpeed = false;
    /**
     * Long-press playback speed multiplier. setLongClickSpeed keeps it at 2 or 3, and each rebuilt
     * on-demand controller gets it again.
     */
    int times = 2;
    /**
     * While true, parseData and play build no controller at all. parseData overwrites it from the
     * "hideController" key on every call.
     */
    boolean hideController = false;
    /**
     * Image URL last passed to addCustomBtnClickListener.
     */
    String customBtnUrl = "";


    public VideoPlayerComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        Log.e(TAG, "VideoPlayerComponent>>");
    }

    /**
     * Chooses the EXO core before the view is constructed, then registers listeners that turn
     * player callbacks into page events.
     */
    @Override
    protected MyVideoView initComponentHostView(Context context) {

        // Default core. The "core" key in data or setCore can switch it later.
        VideoViewManager.setPlayerCore("EXO");

        MyVideoView videoView = new MyVideoView(context);

        // Each state change is forwarded as an event with the raw state number under detail.state.
        videoView.getVideoView().addOnStateChangeListener(new BaseVideoView.OnStateChangeListener() {
            @Override
            public void onPlayerStateChanged(int playerState) {
                Map<String, Object> map = new HashMap<>();
                Map<String, Object> detail = new HashMap<>();
                detail.put("state", playerState);
                map.put("detail", detail);
                fireEvent("onPlayerStateChanged", map);
            }

            @Override
            public void onPlayStateChanged(int playState) {
                // Any play state above zero hides the poster image shown by setPoster or
                // setPosterUrl.
                if (playState > 0) {
                    getHostView().getThumbView().setVisibility(View.GONE);
                }
                // An error or completed playback closes the playlist overlay if setVideoList has
                // created one.
                if (playState == BaseVideoView.STATE_ERROR || playState == BaseVideoView.STATE_PLAYBACK_COMPLETED) {
                    if (videoListView != null) {
                        videoListView.setVisibility(View.GONE);
                    }
                }
                Map<String, Object> map = new HashMap<>();
                Map<String, Object> detail = new HashMap<>();
                detail.put("state", playState);
                map.put("detail", detail);
                fireEvent("onPlayStateChanged", map);
            }
        });

        // The controller visibility flag is sent as 1 when the controller is showing and 0 when it
        // is hidden.
        videoView.getVideoView().setOnControllerStateChangeListener(isShowing -> {
            Map<String, Object> map = new HashMap<>();
            Map<String, Object> detail = new HashMap<>();
            detail.put("state", isShowing ? 1 : 0);
            map.put("detail", detail);
            fireEvent("onControllerStateChange", map);
        });

        // Position and duration are passed on exactly as the listener reports them.
        videoView.getVideoView().setOnPositionChangedListener((duration, position) -> {
            Map<String, Object> map = new HashMap<>();
            Map<String, Object> detail = new HashMap<>();
            detail.put("position", position);
            detail.put("duration", duration);
            map.put("detail", detail);
            fireEvent("onPositionChanged", map);
        });


        // A retry only notifies the page with a "replay" event that has no detail; the page can
        // then call replay().
        videoView.getVideoView().setOnRetryListener(() -> {
            fireEvent("replay");
        });

        videoView.getVideoView().setOnClickBackListener(() -> {
            fireEvent("back");
        });


        return videoView;
    }


    /**
     * Property setter: an empty value is ignored. A URL beginning with "rtmp" gets the live
     * controller and any other URL gets the on-demand one, then playback starts at once. Unlike
     * parseData, this path does not check hideController or the gesture flags.
     */
    @UniComponentProp(name = "url")
    public void setUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        getHostView().getVideoView().setUrl(url);
        if (url.startsWith("rtmp")) {
            getHostView().getVideoView().initLiveController(getContext());
        } else {
            getHostView().getVideoView().initVideoController(getContext());
        }
        getHostView().getVideoView().start();
    }

    /**
     * Shows the thumb view over the player and lets Glide load the image into it asynchronously.
     */
    @UniComponentProp(name = "poster")
    public void setPoster(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        getHostView().getThumbView().setVisibility(View.VISIBLE);
        Glide.with(getContext()).load(url).into(getHostView().getThumbView());

    }

    /**
     * The "data" property takes a JSON string; parseData handles it without a reset.
     */
    @UniComponentProp(name = "data")
    public void setData(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        parseData(data, false);

    }

    /**
     * Parses a JSON config and sets up the player from it, with "url" required. The order matters:
     * the core is chosen before the URL is set, the controller is built before title and thumb
     * views are touched, and the reset release comes before the optional auto start. A JSON parse
     * error, or any other exception thrown here, is logged and shown as a short toast.
     */
    void parseData(String data, boolean reset) {
        try {
            Log.e(TAG, "data>>" + data);
            JSONObject dataJson = new JSONObject(data);
            String url = dataJson.optString("url");
            if (TextUtils.isEmpty(url)) {
                return;
            }

            // A config with a URL always hides the poster, even before playback starts.
            getHostView().getThumbView().setVisibility(View.GONE);

            boolean isLive = dataJson.optBoolean("isLive", false); //false 点播，true 直播
            boolean auto = dataJson.optBoolean("auto", false); //false 不播放，true 自动播放
            String core = dataJson.optString("core");   // EXO\IJK\MEDIA
            String errorMsg = dataJson.optString("errorMsg");
            boolean disableFullScreen = dataJson.optBoolean("disableFullScreen"); //false 启用全屏，true 禁用全屏
            String title = dataJson.optString("title");//标题
            boolean hideTitle = dataJson.optBoolean("hideTitle", false); //false 显示标题，true 隐藏标题
            String thumb = dataJson.optString("thumb");
            // Because this key is read on every call, a later config without it clears an earlier
            // hideController() call.
            hideController = dataJson.optBoolean("hideController", false); //false 显示控制器，true 隐藏控制器

            // An unrecognised core name keeps the current core, whereas setCore falls back to EXO.
            if (!TextUtils.isEmpty(core)) {
                if (core.equalsIgnoreCase("EXO")) {
                    VideoViewManager.setPlayerCore("EXO");
                } else if (core.equalsIgnoreCase("IJK")) {
                    VideoViewManager.setPlayerCore("IJK");
                } else if (core.equalsIgnoreCase("MEDIA")) {
                    VideoViewManager.setPlayerCore("MEDIA");
                }
            }

            getHostView().getVideoView().setUrl(url);
            if (!hideController) {
                if (isLive) {
                    getHostView().getVideoView().initLiveController(getContext());
                } else {
                    // The second argument enables full screen unless disableFullScreen is true, so
                    // a missing key leaves full screen enabled.
                    getHostView().getVideoView().initVideoController(getContext(), !disableFullScreen);
                    if (enableGesture) {
                        enableGesture();
                    }
                    if (enableLongClickSpeed) {
                        enableLongClickSpeed();
                    }
                    // Applies the stored multiplier, which is 2 unless setLongClickSpeed changed
                    // it, to the freshly built controller.
                    setLongClickSpeed(times);
                }
            }


            if (!TextUtils.isEmpty(errorMsg)) {
                getHostView().getVideoView().setErrorMsg(errorMsg);
            }
            if (!TextUtils.isEmpty(title)) {
                getHostView().getVideoView().setTitle(title);
            }
            // The title is hidden in the title view and also in the complete, error and prepare
            // views, so it stays hidden in every state.
            if (hideTitle) {
                getHostView().getVideoView().getTitleView().hide();
                getHostView().getVideoView().getController().getCompleteView().hideTitle();
                getHostView().getVideoView().getController().getErrorView().hideTitle();
                getHostView().getVideoView().getController().getPrepareView().hideTitle();
            }
            // Thumbnails go into the prepare view only for on-demand videos.
            if (!TextUtils.isEmpty(thumb) && !isLive) {
                Glide.with(getContext()).load(thumb).into(getHostView().getVideoView().getPrepareView().getThumb());
            }

            // Only playWithParams passes reset=true: the previous playback is paused and released
            // after the new URL and controller are in place.
            if (reset) {
                getHostView().getVideoView().pause();
                getHostView().getVideoView().release();
            }

            // Without auto, the player is left configured but does not start.
            if (auto) {
                getHostView().getVideoView().start();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "e>>" + e.getMessage());
            String msg = "param data error:" + e.getMessage();
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();

        }


    }


    /**
     * An empty or unrecognised name falls back to EXO. Matching ignores case, so "ijk" selects
     * IJK.
     */
    @UniJSMethod()
    public void setCore(String core) {
        if (TextUtils.isEmpty(core)) {
            VideoViewManager.setPlayerCore("EXO");
        } else {
            if (core.equalsIgnoreCase("IJK")) {
                VideoViewManager.setPlayerCore("IJK");
            } else if (core.equalsIgnoreCase("EXO")) {
                VideoViewManager.setPlayerCore("EXO");
            } else if (core.equalsIgnoreCase("MEDIA")) {
                VideoViewManager.setPlayerCore("MEDIA");
            } else {
                VideoViewManager.setPlayerCore("EXO");
            }
        }
    }

    /**
     * Same behaviour as the "poster" property, but callable from script.
     */
    @UniJSMethod()
    public void setPosterUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        getHostView().getThumbView().setVisibility(View.VISIBLE);
        Glide.with(getContext()).load(url).into(getHostView().getThumbView());

    }

    @UniJSMethod()
    public void hidePoster() {
        getHostView().getThumbView().setVisibility(View.GONE);
    }

    /**
     * Restarts from the player's current URL with pause, release, setUrl and start. It does
     * nothing when no URL has been set.
     */
    @UniJSMethod()
    public void replay() {
        String url = getHostView().getVideoView().getUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        getHostView().getVideoView().pause();
        getHostView().getVideoView().release();
        getHostView().getVideoView().setUrl(url);
        getHostView().getVideoView().start();
    }

    /**
     * Stops any running countdown first, then reloads the player from the JSON config with reset
     * enabled.
     */
    @UniJSMethod()
    public void playWithParams(String data) {
        getHostView().stopCountDown();
        parseData(data, true);
    }

    /**
     * Releases the current playback before building the new controller, then sets the URL and
     * always starts, with no auto flag. An empty URL leaves the player untouched.
     */
    @UniJSMethod()
    public void play(String url, boolean isLive) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        getHostView().stopCountDown();
        getHostView().getVideoView().pause();
        getHostView().getVideoView().release();
        if (!hideController) {
            if (isLive) {
                getHostView().getVideoView().initLiveController(getContext());
            } else {
                getHostView().getVideoView().initVideoController(getContext());

                if (enableGesture) {
                    enableGesture();
                }
                if (enableLongClickSpeed) {
                    enableLongClickSpeed();
                }
                setLongClickSpeed(times);
            }
        }


        getHostView().getVideoView().setUrl(url);
        getHostView().getVideoView().start();
    }

    /**
     * Only sets the flag. The current controller stays as it is, and the next parseData or play
     * call skips building one.
     */
    @UniJSMethod()
    public void hideController() {
        hideController = true;
    }


    /**
     * Works only when the current controller has a control view; otherwise the flag stays
     * unchanged. This is why the rebuild paths call it after initVideoController.
     */
    @UniJSMethod()
    public void enableGesture() {
        if (getHostView().getVideoView().getController().getControlView() != null) {
            enableGesture = true;
            getHostView().getVideoView().getController().setEnableInNormal(true);
            Log.e(TAG, "enableGesture>>");
        }
    }

    @UniJSMethod()
    public void startTinyScreen() {
        getHostView().getVideoView().startTinyScreen();
    }

    @UniJSMethod()
    public void stopTinyScreen() {
        getHostView().getVideoView().stopTinyScreen();
    }

    /**
     * Width and height are passed as a two-element array in that order.
     */
    @UniJSMethod()
    public void setTinyScreenSize(int width, int height) {
        getHostView().getVideoView().setTinyScreenSize(new int[]{width, height});
    }


    /**
     * The value goes straight to setRequestedOrientation, so it uses the ActivityInfo constants,
     * such as 0 for landscape and 1 for portrait. A non-Activity context ignores the call.
     */
    @UniJSMethod()
    public void setScreenOrientation(int type) {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(type);
        }
    }

    @UniJSMethod()
    public void showBackWhenLoading() {
        if (getHostView().getVideoView().getPrepareView() != null) {
            getHostView().getVideoView().getPrepareView().showBack();
        }
    }


    /**
     * Values outside 0 to 5 become 0, so 7 or -1 both select type 0.
     */
    @UniJSMethod()
    public void setScaleType(int scaleType) {
        if (scaleType > 5 || scaleType < 0) {
            scaleType = 0;
        }
        getHostView().getVideoView().setScreenScaleType(scaleType);
    }

    /**
     * Like enableGesture, this needs a controller with a control view, and otherwise leaves the
     * flag false.
     */
    @UniJSMethod()
    public void enableLongClickSpeed() {
        if (getHostView().getVideoView().getController().getControlView() != null) {
            enableLongClickSpeed = true;
            getHostView().getVideoView().getController().enableLongClickSpeed();
        }
    }


    /**
     * Any value other than 2 or 3 becomes 3: 1 turns into 3, 2 stays 2. The value is stored even
     * without a control view, so the next rebuild applies it.
     */
    @UniJSMethod()
    public void setLongClickSpeed(int times) {
        if (times != 2 && times != 3) {
            times = 3;
        }
        this.times = times;
        if (getHostView().getVideoView().getController().getControlView() != null) {
            getHostView().getVideoView().getController().setLongClickSpeed(times);
        }
    }


    @UniJSMethod()
    public void pause() {
        getHostView().getVideoView().pause();
    }

    @UniJSMethod()
    public void resume() {
        getHostView().getVideoView().resume();
    }


    /**
     * The position is cast to int and sent once through the callback.
     */
    @UniJSMethod()
    public void getCurrentPosition(UniJSCallback callback) {
        callback.invoke((int) getHostView().getVideoView().getCurrentPosition());
    }

    @UniJSMethod()
    public void getDuration(UniJSCallback callback) {
        callback.invoke((int) getHostView().getVideoView().getDuration());
    }

    @UniJSMethod()
    public void seekTo(long time) {
        getHostView().getVideoView().seekTo(time);
    }


    @UniJSMethod()
    public void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        getHostView().getVideoView().getTitleView().setTitle(title);
    }

    @UniJSMethod()
    public void hideTitleView() {
        getHostView().getVideoView().getTitleView().hide();
    }

    @UniJSMethod()
    public void showTitleView() {
        getHostView().getVideoView().getTitleView().show();
    }


    @UniJSMethod()
    public void startFullScreen() {
        getHostView().getVideoView().startFullScreen();
    }


    @UniJSMethod()
    public void stopFullScreen() {
        getHostView().getVideoView().stopFullScreen();
    }


    /**
     * Durations of 1000 or less are rejected with a toast: 1000 fails and 1001 starts. When the
     * countdown ends, the listener stops it and fires "onCountDownEnd".
     */
    @UniJSMethod()
    public void startCountDown(long countDownTime) {
        if (countDownTime > 1000) {
            getHostView().startCountDown(countDownTime);
            getHostView().setCountDownListener(() -> {
                getHostView().stopCountDown();
                fireEvent("onCountDownEnd");
            });
        } else {
            Toast.makeText(getContext(), "时间戳错误", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Needs a non-empty image URL and an on-demand control view. Each click calls the kept-alive
     * callback with true, and the listener replaces any one set earlier, including the playlist's
     * next button.
     */
    @UniJSMethod()
    public void addCustomBtnClickListener(String url,UniJSCallback callback) {
        if (TextUtils.isEmpty(url)){
            return;
        }
        if (getHostView().getVideoView().getVodControlView() == null) {
           return;
        }
        customBtnUrl = url;
        getHostView().getVideoView().getVodControlView().getIvCustom().setVisibility(View.VISIBLE);
        Glide.with(getContext()).load(url).into(getHostView().getVideoView().getVodControlView().getIvCustom());

        getHostView().getVideoView().getVodControlView().getIvCustom().setOnClickListener(view -> {
            callback.invokeAndKeepAlive(true);
        });

    }


    /**
     * Playback follows the host activity: resume on resume, pause on pause and release on destroy.
     */
    @Override
    public void onActivityResume() {
        super.onActivityResume();
        getHostView().getVideoView().resume();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        getHostView().getVideoView().pause();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        getHostView().getVideoView().release();
    }

    /**
     * In full screen, a locked player consumes the back press by returning true. Otherwise the
     * screen is forced to portrait and full screen is left before the default back handling runs.
     */
    @Override
    public boolean onActivityBack() {
        if (getHostView().getVideoView().isFullScreen()) {
            if (getHostView().getVideoView().isLocked()) {
                return true;
            }
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            getHostView().getVideoView().stopFullScreen();
        }
        return super.onActivityBack();
    }


    //视频列表
    VideoListView videoListView;

    /**
     * Playlist parsed by setVideoList; playWithJson replaces entries in it.
     */
    List<VideoConfigBean> videoList;

    /**
     * Kept-alive callback from setVideoList, reused for every later playlist result.
     */
    UniJSCallback uniJSCallback;

    /**
     * Stores the callback before parsing, so it is set even when the list is empty. An empty list
     * returns before any overlay is built. Each call creates a new overlay; a tap on one of its
     * items hides the overlay and reports code 0 with the chosen index. Playback then starts at
     * the given position.
     */
    @UniJSMethod()
    public void setVideoList(String data, int position, UniJSCallback callback) {
        Log.e(TAG, "setVideoList>>" + data);
        this.uniJSCallback = callback;
        videoList = JsonUtils.toListFromJsonArray(data, VideoConfigBean.class);
        if (videoList.size() == 0) {
            return;
        }
        videoListView = new VideoListView(getContext());
        videoListView.getVideoItemListView().setVideoList(videoList, position);
        videoListView.getVideoItemListView().setCurrentPosition(Math.max(position, 0));
        videoListView.getVideoItemListView().setOnClickVideoItemListener(currentPosition -> {
            videoListView.setVisibility(View.GONE);
            callback.invokeAndKeepAlive(JsonUtils.resultToJson(0, currentPosition));
        });
        playWithPosition(position);


    }


    @UniJSMethod()
    public void playWithPosition(int position) {

        try {
            // Negative positions are clamped to index 0: -1 loads the first item, but the check
            // further down keeps it from starting.
            VideoConfigBean videoConfigBean = videoList.get(Math.max(position, 0));
            Log.e(TAG, "playWithPosition>>" + JsonUtils.toJsonFromObject(videoConfigBean));

            Log.e(TAG, "position>>" + position + "，url>>" + videoConfigBean.getUrl());
            // Detaches the overlay from any previous parent before it is added again below,
            // because an Android view can have only one parent.
            if (videoListView.getParent() != null) {
                ((ViewGroup) videoListView.getParent()).removeView(videoListView);
            }
            // Live items get the live controller, whose select button reopens the playlist
            // overlay.
            if (videoConfigBean.getIsLive()) {
                //直播
                getHostView().getVideoView().initLiveController(getContext());
                getHostView().getVideoView().getLiveControlView().showSelectVideoBtn();
                getHostView().getVideoView().getLiveControlView().getTvSelectVideo().setOnClickListener(view -> {
                    videoListView.setVisibility(View.VISIBLE);
                });

            } else {
                //点播窗口
                getHostView().getVideoView().initVideoController(getContext(), !videoConfigBean.getDisableFullScreen());

                if (enableGesture) {
                    enableGesture();
                }
                if (enableLongClickSpeed) {
                    enableLongClickSpeed();
                }
                setLongClickSpeed(times);


                // The custom button acts as "next" on every item except the last: with 3 items it
                // shows at positions 0 and 1 and hides at 2. A click reports code 1 with the
                // overlay's current index.
                if (Math.max(position, 0) < videoList.size() - 1) {
                    getHostView().getVideoView().getVodControlView().showIvCustom(true);
                    getHostView().getVideoView().getVodControlView().getIvCustom().setVisibility(View.VISIBLE);
                    getHostView().getVideoView().getVodControlView().getIvCustom().setOnClickListener(view -> {
                        uniJSCallback.invokeAndKeepAlive(JsonUtils.resultToJson(1, videoListView.getVideoItemListView().getCurrentPosition()));
                    });
                } else {
                    getHostView().getVideoView().getVodControlView().showIvCustom(false);
                    getHostView().getVideoView().getVodControlView().getIvCustom().setVisibility(View.GONE);
                }

                getHostView().getVideoView().getVodControlView().showSelectVideoBtn();
                getHostView().getVideoView().getVodControlView().getTvSelectVideo().setOnClickListener(view -> {
                    videoListView.setVisibility(View.VISIBLE);
                });

            }


            // Adds select-video entries to the complete, error and prepare views. A failure here
            // is swallowed, so playback setup still goes on.
            try {
                getHostView().getVideoView().getController().getCompleteView().showSelectVideoView();
                getHostView().getVideoView().getController().getCompleteView().setOnClickSelectVideoListener(() -> {
                    videoListView.setVisibility(View.VISIBLE);
                });
                getHostView().getVideoView().getController().getErrorView().showSelectVideoView();
                getHostView().getVideoView().getController().getErrorView().setOnClickSelectVideoListener(() -> {
                    videoListView.setVisibility(View.VISIBLE);
                });
                getHostView().getVideoView().getController().getPrepareView().showSelectVideoView();
                getHostView().getVideoView().getController().getPrepareView().setOnClickSelectVideoListener(() -> {
                    videoListView.setVisibility(View.VISIBLE);
                });
            } catch (Exception e) {

            }
            // Marks the current item in the overlay, then attaches the overlay on top of the new
            // controller.
            videoListView.getVideoItemListView().setCurrentPosition(Math.max(position, 0));
            getHostView().getVideoView().getController().addControlComponentTop(videoListView);
            if (!TextUtils.isEmpty(videoConfigBean.getErrorMsg())) {
                getHostView().getVideoView().setErrorMsg(videoConfigBean.getErrorMsg());
            }
            if (!TextUtils.isEmpty(videoConfigBean.getTitle())) {
                getHostView().getVideoView().getTitleView().setTitle(videoConfigBean.getTitle());
            }
            if (videoConfigBean.getHideTitle()) {
                getHostView().getVideoView().getTitleView().hide();
                getHostView().getVideoView().getController().getCompleteView().hideTitle();
                getHostView().getVideoView().getController().getErrorView().hideTitle();
                getHostView().getVideoView().getController().getPrepareView().hideTitle();
            }
            if (!TextUtils.isEmpty(videoConfigBean.getThumb()) && !videoConfigBean.getIsLive()) {
                Glide.with(getContext()).load(videoConfigBean.getThumb()).into(getHostView().getVideoView().getPrepareView().getThumb());
            }

            // Stops and releases the previous stream before the new URL is set.
            getHostView().getVideoView().pause();
            getHostView().getVideoView().release();
            getHostView().getVideoView().setUrl(videoConfigBean.getUrl());
            // A negative position loads the item without starting it.
            if (position >= 0) {
                getHostView().getVideoView().start();
            }
            // Reports code 2 with the loaded item as JSON. Any exception above is reported instead
            // as code -1 with its message.
            uniJSCallback.invokeAndKeepAlive(JsonUtils.resultToJson(2, JsonUtils.toJsonFromObject(videoConfigBean)));
        } catch (Exception e) {
            e.printStackTrace();
            String msg = "param data error:" + e.getMessage();
            Log.e(TAG, "e>>" + msg);
            uniJSCallback.invokeAndKeepAlive(JsonUtils.resultToJson(-1, msg));
        }


    }


    /**
     * Parses the item, replaces the list entry at position with it, and plays it. A bad position
     * or bad JSON throws, and the error is reported as code -1.
     */
    @UniJSMethod()
    public void playWithJson(String jsonData, int position) {
        try {
            VideoConfigBean videoConfigBean = JsonUtils.toObject(jsonData, VideoConfigBean.class);
            videoList.remove(position);
            videoList.add(position, videoConfigBean);
            playWithPosition(position);
        } catch (Exception e) {
            e.printStackTrace();
            String msg = "param data error:" + e.getMessage();
            Log.e(TAG, "e>>" + msg);
            uniJSCallback.invokeAndKeepAlive(JsonUtils.resultToJson(-1, msg));
        }

    }
}
