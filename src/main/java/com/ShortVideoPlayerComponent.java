/*
 * Hosts a short-video view in a uni-app component. play(data) parses a JSON array into
 * SmallVideoBean items and hands the list to the host view, which exposes one VideoView through
 * getVideoView. Scroll state with position, play-state changes and back clicks are forwarded as
 * events with a "detail" map. The other JS methods and the activity callbacks act directly on that
 * single VideoView, with no state kept in the component.
 */
package com;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.fentero.player.shortvideo.SmallVideoBean;
import com.fentero.player.util.JsonUtils;
import com.fentero.player.videoplayer.player.BaseVideoView;
import com.fentero.player.videoplayer.player.VideoViewManager;
import com.fentero.player.view.MyShortVideoView;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniVContainer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShortVideoPlayerComponent extends UniVContainer<MyShortVideoView> {
    public static String TAG = "videoplayer";
    public ShortVideoPlayerComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData componentData) {
        super(instance, parent, componentData);

    }

    @Override
    protected MyShortVideoView initComponentHostView(Context context) {
        // The core is set globally before the host view and its player are created.
        VideoViewManager.setPlayerCore("EXO");
        //"IJK","EXO","MEDIA"
        MyShortVideoView view= new MyShortVideoView(context);
        // Each scroll callback sends its state and position to JS as onScrollStateChanged.
        view.setOnScrollListener((state,pos)->{
            Map<String, Object> data = new HashMap<>();
            Map<String, Object> detail = new HashMap<>();
            detail.put("state",state);
            detail.put("position",pos);
            data.put("detail", detail);
            fireEvent("onScrollStateChanged", data);
        });
        // Only play-state changes are forwarded; player-state changes are ignored.
        view.getVideoView().addOnStateChangeListener(new BaseVideoView.OnStateChangeListener() {
            @Override
            public void onPlayerStateChanged(int playerState) {
            }

            @Override
            public void onPlayStateChanged(int playState) {
                Map<String, Object> data = new HashMap<>();
                Map<String, Object> detail = new HashMap<>();
                detail.put("state", playState);
                data.put("detail", detail);
                fireEvent("onPlayStateChanged", data);
            }
        });
        view.getBackView().setOnClickListener(v -> {
            fireEvent("back");
        });
        return view;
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
    /**
     * Any parse or setData error is shown as a long toast and nothing else changes.
     */
    @UniJSMethod
    public void play(String data) {
        try {
            List<SmallVideoBean> videos=JsonUtils.toListFromJsonArray(data, SmallVideoBean.class);
            getHostView().setData(videos);
        }catch (Exception e){
            Toast.makeText(getContext(),"error:"+e.getMessage(),Toast.LENGTH_LONG).show();
        }



    }

    /**
     * Does nothing without a control view, and unlike the float component no flag is kept for
     * later controllers.
     */
    @UniJSMethod
    public void enableLongClickSpeed() {
        if(getHostView().getVideoView().getController().getControlView()!=null){
            getHostView().getVideoView().getController().enableLongClickSpeed();
        }
    }
    @UniJSMethod
    public void setLongClickSpeed(int time) {
        // Any value other than 2 or 3 becomes 3, e.g. 5 becomes 3.
        if(time!=2&&time!=3){
            time=3;
        }
        if(getHostView().getVideoView().getController().getControlView()!=null){
            getHostView().getVideoView().getController().setLongClickSpeed(time);
        }
    }
    @UniJSMethod
    public void showBackArrow() {
        getHostView().getBackView().setVisibility(View.VISIBLE);
    }
    @UniJSMethod
    public void hideBackArrow() {
        getHostView().getBackView().setVisibility(View.GONE);
    }

    @UniJSMethod
    public void pause() {
        getHostView().getVideoView().pause();
    }
    @UniJSMethod
    public void resume() {
        getHostView().getVideoView().resume();
    }

    /**
     * Activity resume and pause map straight onto the player, and destroy releases it.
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
}
