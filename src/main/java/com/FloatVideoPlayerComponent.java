/*
 * Wraps a tag-keyed player from VideoViewManager in a uni-app component whose host view holds a
 * poster, a player container and a countdown. The JSON "data" prop and playWithParams both go
 * through parseData, which calls initVideoView to attach that player and its listeners, then
 * applies url, core, controller, title and thumbnail; most JS methods then act on videoView, so
 * they expect data with a url to have been parsed first. Player, controller, position, retry and
 * back callbacks become fireEvent calls carrying a "detail" map. The float window runs through
 * PIPManager, with an overlay-permission round trip via onActivityResult. onActivityResume
 * rebuilds the controller from the saved flags when returning from the float window.
 */
package com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fentero.player.videocontroller.PIPManager;
import com.fentero.player.videocontroller.component.VodControlView;
import com.fentero.player.videoplayer.player.BaseVideoView;
import com.fentero.player.videoplayer.player.VideoView;
import com.fentero.player.videoplayer.player.VideoViewManager;
import com.fentero.player.view.MyFloatVideoView;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;
import io.dcloud.feature.uniapp.ui.component.UniVContainer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FloatVideoPlayerComponent extends UniVContainer<MyFloatVideoView> {
    public static String TAG = "videoplayer";
    VideoView videoView;
    PIPManager mPIPManager;
    /**
     * Set only by enableGesture when a control view exists; controllers rebuilt by parseData, play
     * or onActivityResume get gesture control again when it is true.
     */
    boolean enableGesture=false;

    boolean enableLongClickSpeed=false;
    /**
     * Long-press speed multiplier, kept to 2 or 3 by setLongClickSpeed and reapplied to every VOD
     * controller built later.
     */
    int times=2;

    /**
     * When true, parseData, play and onActivityResume build no controller at all; set by
     * hideController() or by the "hideController" key of the data JSON.
     */
    boolean hideController=false;
    /**
     * Picks the live or VOD controller when onActivityResume rebuilds it; written by parseData and
     * play.
     */
    boolean isLive=false;
    /**
     * Passed inverted to initVideoController in parseData and onActivityResume.
     */
    boolean disableFullScreen=false;
    public FloatVideoPlayerComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData componentData) {
        super(instance, parent, componentData);
        Log.e(TAG, "VideoPlayerComponent>>");
    }

    @Override
    protected MyFloatVideoView initComponentHostView(Context context) {
        // The core is a global VideoViewManager setting that parseData and setCore may change
        // later.
        VideoViewManager.setPlayerCore("EXO");
        //"IJK","EXO","MEDIA"
        return new MyFloatVideoView(context);
    }
    /**
     * Binds this component to the player and PIPManager stored under tag, wires every player
     * callback to an event, and adds the player to the host container; called only from parseData
     * after a non-empty url is found.
     */
    void initVideoView(String tag){
        Log.e(TAG, "initVideoView>>"+tag);
        // Already set up for this tag (a later data or playWithParams): nothing to add again.
        if(videoView!=null&&videoView==VideoViewManager.instance().get(tag))return;
        // PIPManager and VideoView are both looked up by the same tag, so float-window calls and
        // the embedded view drive one player.
        mPIPManager = PIPManager.getInstance(getContext(),tag);
        videoView=VideoViewManager.instance().get(tag);
        videoView.addOnStateChangeListener(new BaseVideoView.OnStateChangeListener() {
            @Override
            public void onPlayerStateChanged(int playerState) {
                Map<String, Object> data = new HashMap<>();
                Map<String, Object> detail = new HashMap<>();
                detail.put("state", playerState);
                data.put("detail", detail);
                fireEvent("onPlayerStateChanged", data);
            }

            @Override
            public void onPlayStateChanged(int playState) {
                // Any play state above 0 hides the poster; 0 or below leaves it as it is.
                if(playState>0){
                    getHostView().getThumbView().setVisibility(View.GONE);
                }

                Map<String, Object> data = new HashMap<>();
                Map<String, Object> detail = new HashMap<>();
                detail.put("state", playState);
                data.put("detail", detail);
                fireEvent("onPlayStateChanged", data);
            }
        });
        // Controller visibility is sent as 1 when shown and 0 when hidden.
        videoView.setOnControllerStateChangeListener((show)->{
            Map<String, Object> data = new HashMap<>();
            Map<String, Object> detail = new HashMap<>();
            detail.put("state", show?1:0);
            data.put("detail", detail);
            fireEvent("onControllerStateChange", data);
        });
        videoView.setOnPositionChangedListener((duration,position)->{
            Map<String, Object> data = new HashMap<>();
            Map<String, Object> detail = new HashMap<>();
            detail.put("duration", duration);
            detail.put("position", position);
            data.put("detail", detail);
            fireEvent("onPositionChanged", data);
        });

        videoView.setOnRetryListener(()->{
            fireEvent("replay");
        });
        videoView.setOnClickBackListener(()->{
            fireEvent("back");
        });

        mPIPManager.setActClass(getContext().getClass());
        // onActivityResume adds the player to this container again after stopping the float
        // window.
        getHostView().getPlayerContainer().addView(videoView);
    }


    /**
     * An empty or null url is ignored. A url starting with "rtmp" gets the live controller,
     * anything else the VOD controller, and playback starts at once.
     */
    @UniComponentProp(name = "url")
    public void setUrl(String url) {
        if(TextUtils.isEmpty(url))return;
        videoView.setUrl(url);
        if(url.startsWith("rtmp")){
            videoView.initLiveController(getContext());
        }else{
            videoView.initVideoController(getContext());
        }
        videoView.start();
    }

    /**
     * Shows the poster view and loads the image with Glide; an empty url leaves the poster
     * unchanged.
     */
    @UniComponentProp(name = "poster")
    public void setPoster(String url) {
        if(TextUtils.isEmpty(url))return;
        getHostView().getThumbView().setVisibility(View.VISIBLE);
        Glide.with(getContext()).load(url).into(getHostView().getThumbView());
    }

    @UniComponentProp(name = "data")
    public void setData(String data) {
        parseData(data, false);
    }

    /**
     * A missing or empty "url" returns before anything changes, so no player gets attached. Any
     * exception, malformed JSON included, is logged and shown as a toast. Example:
     * {"url":"u","tag":"a","auto":true} attaches player "a", hides the poster, selects EXO, builds
     * a VOD controller with full screen allowed, and starts playback.
     */
    void parseData(String data,boolean startPlay){
        try{
            JSONObject json=new JSONObject(data);
            String url=json.optString("url");
            if(TextUtils.isEmpty(url))return;

            String tag=json.optString("tag");
            initVideoView(tag);
            // The component poster is hidden here; for VOD the "thumb" image is shown in the
            // player's prepare view instead.
            getHostView().getThumbView().setVisibility(View.GONE);
            isLive=json.optBoolean("isLive",false);
            boolean auto=json.optBoolean("auto",false);
            String core=json.optString("core");
            String errorMsg=json.optString("errorMsg");
            disableFullScreen=json.optBoolean("disableFullScreen");
            String title=json.optString("title");
            boolean hideTitle=json.optBoolean("hideTitle",false);
            String thumb=json.optString("thumb");
            hideController=json.optBoolean("hideController",false);
            // Empty core selects EXO; "exo" and "ijk" switch, and any other value, "media"
            // included, leaves the current core as it is, unlike setCore.
            if(TextUtils.isEmpty(core)){
                VideoViewManager.setPlayerCore("EXO");
            }else{
                if(core.equals("exo")){
                    VideoViewManager.setPlayerCore("EXO");
                }else if(core.equals("ijk")){
                    VideoViewManager.setPlayerCore("IJK");
                }
            }
            videoView.setUrl(url);
            if(!hideController){
                if(isLive){
                    videoView.initLiveController(getContext());
                    showFloatBtn(videoView.getLiveControlView().getFloatBtn());
                }else{
                    videoView.initVideoController(getContext(),!disableFullScreen);
                    // Gesture and long-press settings from earlier calls are reapplied to the
                    // controller just built.
                    if(enableGesture)enableGesture();
                    if(enableLongClickSpeed)enableLongClickSpeed();
                    setLongClickSpeed(times);
                    showFloatBtn(videoView.getVodControlView().getFloatBtn());
                }
            }
            if(!TextUtils.isEmpty(errorMsg)){
                videoView.setErrorMsg(errorMsg);
            }
            if(!TextUtils.isEmpty(title)){
                videoView.setTitle(title);
            }
            if(hideTitle){
                videoView.getTitleView().hide();
            }
            // Live streams never get the thumb image.
            if(!TextUtils.isEmpty(thumb)&&!isLive){
                Glide.with(getContext()).load(thumb).into(videoView.getPrepareView().getThumb());
            }
            // For playWithParams, whatever was playing is paused and released; without "auto"
            // nothing starts again.
            if(startPlay){
                videoView.pause();
                videoView.release();
            }
            if(auto){
                videoView.start();
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, "e>>"+e.getMessage() );
            Toast.makeText(getContext(),"param data error:"+e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Shared by the live and VOD controllers: shows their float button and makes it open the float
     * window.
     */
    void showFloatBtn(View floatBtn){
        floatBtn.setVisibility(View.VISIBLE);
        floatBtn.setOnClickListener((v)->{
            startFloatWindow();
        });
    }

    /**
     * Empty selects EXO; "exo", "ijk" and "media" select their core; any other value leaves the
     * core unchanged.
     */
    @UniJSMethod
    public void setCore(String core) {
        if(TextUtils.isEmpty(core)){
            VideoViewManager.setPlayerCore("EXO");
        }else{
            if(core.equals("exo")){
                VideoViewManager.setPlayerCore("EXO");
            }else if(core.equals("ijk")){
                VideoViewManager.setPlayerCore("IJK");
            }else if(core.equals("media")){
                VideoViewManager.setPlayerCore("MEDIA");
            }
        }
    }

    @UniJSMethod
    public void setPosterUrl(String poster) {
        if(TextUtils.isEmpty(poster))return;
        getHostView().getThumbView().setVisibility(View.VISIBLE);
        Glide.with(getContext()).load(poster).into(getHostView().getThumbView());
    }

    @UniJSMethod
    public void hidePoster() {
        getHostView().getThumbView().setVisibility(View.GONE);
    }

    /**
     * Reloads the current url from scratch by release, set and start; does nothing when no url is
     * set.
     */
    @UniJSMethod
    public void replay() {
        String url=videoView.getUrl();
        if(TextUtils.isEmpty(url))return;
        videoView.pause();
        videoView.release();
        videoView.setUrl(url);
        videoView.start();
    }

    /**
     * Stops the host countdown before loading, and passes startPlay true so the previous playback
     * is released.
     */
    @UniJSMethod
    public void playWithParams(String data) {
        getHostView().stopCountDown();
        parseData(data,true);
    }

    /**
     * Unlike parseData, the controller is built before the url is set, with the one-argument
     * initVideoController and no float button. isLive is updated so onActivityResume later
     * rebuilds the matching controller.
     */
    @UniJSMethod
    public void play(String url,boolean islive) {
        if(TextUtils.isEmpty(url))return;
        isLive=islive;
        getHostView().stopCountDown();
        videoView.pause();
        videoView.release();
        if(!hideController){
            if(islive){
                videoView.initLiveController(getContext());
            }else{
                videoView.initVideoController(getContext());
                if(enableGesture)enableGesture();
                if(enableLongClickSpeed)enableLongClickSpeed();
                setLongClickSpeed(times);
            }
        }
        videoView.setUrl(url);
        videoView.start();
    }

    /**
     * Only records the flag; the current controller stays until the next parseData, play or
     * onActivityResume rebuild.
     */
    @UniJSMethod
    public void hideController() {
        hideController=true;
    }


    /**
     * The flag is recorded only when a control view exists, so a call before any controller is
     * built is not remembered.
     */
    @UniJSMethod
    public void enableGesture() {
        if(videoView.getController().getControlView()!=null){
            enableGesture=true;
            videoView.getController().setEnableInNormal(true);
        }
    }

    @UniJSMethod
    public void startTinyScreen() {
        videoView.startTinyScreen();
    }
    @UniJSMethod
    public void stopTinyScreen() {
        videoView.stopTinyScreen();
    }
    @UniJSMethod
    public void setTinyScreenSize(int x,int y) {
        videoView.setTinyScreenSize(new int[]{x,y});
    }

    /**
     * Leaves full screen first, forcing portrait if it was active. From API 23 up, a missing
     * overlay permission opens the system settings with request code 10000 and onActivityResult
     * finishes the job. Otherwise PIPManager starts the float window and resumes playback, and the
     * task moves to the back.
     */
    @UniJSMethod
    public void startFloatWindow() {
        if(getContext() instanceof Activity){
            if(videoView.isFullScreen()){
                ((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            videoView.stopFullScreen();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getContext().getPackageName()));
                ((Activity)getContext()).startActivityForResult(intent, 10000);
            }else{
                mPIPManager.startFloatWindow();
                mPIPManager.resume();
                ((Activity)getContext()).moveTaskToBack(true);
            }
        }else {
            mPIPManager.startFloatWindow();
            mPIPManager.resume();
            ((Activity)getContext()).moveTaskToBack(true);
        }
    }
    /**
     * Only request code 10000 from startFloatWindow is handled; if permission is still denied
     * nothing happens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //获取 "在其他应用上层显示" 权限的返回结果
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == 10000) {
                if (Settings.canDrawOverlays(getContext())) {
                    mPIPManager.startFloatWindow();
                    mPIPManager.resume();
                    ((Activity)getContext()).moveTaskToBack(true);
                }
            }
        }
    }
    @UniJSMethod
    public void setScreenOrientation(int orientation) {
        ((Activity)getContext()).setRequestedOrientation(orientation);

    }
    @UniJSMethod
    public void showBackWhenLoading() {
        if(videoView.getPrepareView()!=null)videoView.getPrepareView().showBack();

    }
    @UniJSMethod
    public void setScaleType(int type) {
        // Values outside 0..5 fall back to 0, e.g. 7 becomes 0.
        if(type>5||type<0)type=0;
        videoView.setScreenScaleType(  type);
    }
    @UniJSMethod
    public void enableLongClickSpeed() {
        if(videoView.getController().getControlView()!=null){
            enableLongClickSpeed=true;
            videoView.getController().enableLongClickSpeed();
        }
    }
    @UniJSMethod
    public void setLongClickSpeed(int time) {
        // Any value other than 2 or 3 becomes 3, e.g. 5 or 1 becomes 3; it is stored in times even
        // without a control view, so later controllers get it.
        if(time!=2&&time!=3){
            time=3;
        }
        this.times=time;
        if(videoView.getController().getControlView()!=null){
            videoView.getController().setLongClickSpeed(time);
        }
    }
    @UniJSMethod
    public void pause() {
        // Pause and resume go through PIPManager, so they reach the player also while it is in the
        // float window.
        mPIPManager.pause();
    }
    @UniJSMethod
    public void resume() {
        mPIPManager.resume();
    }
    @UniJSMethod
    public void getCurrentPosition(UniJSCallback callback) {
        // Position and duration are truncated to int before reaching JS.
        callback.invoke((int)videoView.getCurrentPosition());
    }
    @UniJSMethod
    public void getDuration(UniJSCallback callback) {
        callback.invoke((int)videoView.getDuration());
    }
    @UniJSMethod
    public void seekTo(long pos) {
        videoView.seekTo(pos);
    }
    @UniJSMethod
    public void setTitle(String title) {
        if(TextUtils.isEmpty(title))return;
        videoView.getTitleView().setTitle(title);
    }
    @UniJSMethod
    public void hideTitleView() {
        videoView.getTitleView().hide();
    }
    @UniJSMethod
    public void showTitleView() {
        videoView.getTitleView().show();
    }
    @UniJSMethod
    public void startFullScreen() {
        videoView.startFullScreen();
    }
    @UniJSMethod
    public void stopFullScreen() {
        videoView.stopFullScreen();
    }
    @UniJSMethod
    public void startCountDown(long time) {
        // Values of 1000 or less are rejected with a toast; otherwise the countdown stops itself
        // at its end and fires onCountDownEnd.
        if(time>1000){
            getHostView().startCountDown(time);
            getHostView().setCountDownListener(()->{
                getHostView().stopCountDown();
                fireEvent("onCountDownEnd");
            });
        }else{
            Toast.makeText(getContext(),"时间戳错误",Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onActivityResume() {
        super.onActivityResume();
        // Nothing to resume until data with a url has set up the view.
        if(mPIPManager==null)return;
        // Returning from the float window: stop it, rebuild the controller as parseData does, then
        // copy the current time, duration and states into it so it shows the live state, and add
        // the player back to the container. Otherwise playback simply resumes.
        if(mPIPManager.isStartFloatWindow()){
            mPIPManager.stopFloatWindow();
            if(!hideController){
                if(isLive){
                    videoView.initLiveController(getContext());
                    showFloatBtn(videoView.getLiveControlView().getFloatBtn());
                }else{
                    videoView.initVideoController(getContext(),!disableFullScreen);
                    if(enableGesture)enableGesture();
                    if(enableLongClickSpeed)enableLongClickSpeed();
                    setLongClickSpeed(times);
                    ((VodControlView)videoView.getController().getControlView()).setCurrTime((int) videoView.getCurrentPosition());
                    ((VodControlView)videoView.getController().getControlView()).setTotalTime((int) videoView.getDuration());
                    showFloatBtn(videoView.getVodControlView().getFloatBtn());
                }
                videoView.getController().setPlayerState(videoView.getCurrentPlayerState());
                videoView.getController().setPlayState(videoView.getCurrentPlayState());
                videoView.getController().getControlView().setVisibility(View.VISIBLE);
            }
            getHostView().getPlayerContainer().addView(videoView);
        }else{
            mPIPManager.resume();
        }
        Log.e(TAG, "onActivityResume" );
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        if(mPIPManager!=null)mPIPManager.pause();
        Log.e(TAG, "onActivityPause" );

    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if(mPIPManager!=null)mPIPManager.reset();
    }
    /**
     * PIPManager handles back first. In full screen, a locked player consumes back; otherwise full
     * screen ends in portrait, then the default handling runs.
     */
    @Override
    public boolean onActivityBack() {
        if (mPIPManager != null && mPIPManager.onBackPress()) return true;
        if(videoView!=null&&videoView.isFullScreen()){
            if (videoView.isLocked())return true;
            if(getContext() instanceof Activity) ((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            videoView.stopFullScreen();
        }
       return super.onActivityBack();
    }
}
