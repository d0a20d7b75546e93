/*
 * Hosts a circular video view as a uni-app component whose `url` and `poster` properties configure
 * the player it wraps. Setting a poster attaches a standard controller with a list-style control
 * layer, and the first play from the idle state registers the view with the shared
 * `VideoViewManager` under the tag "list". Activity resume and pause are forwarded to the video
 * view. Both the JS `release` call and activity destruction release the view and the manager's
 * list.
 */
package com;

import android.content.Context;
import android.text.TextUtils;

import com.fentero.player.videocontroller.StandardVideoController;
import com.fentero.player.videocontroller.component.ListVideoControlView;
import com.fentero.player.videoplayer.player.VideoView;
import com.fentero.player.videoplayer.player.VideoViewManager;
import com.fentero.player.view.MyCircleVideoView;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;
import io.dcloud.feature.uniapp.ui.component.UniVContainer;

public class CircleVideoPlayerComponent extends UniVContainer<MyCircleVideoView> {
    public static String TAG = "videoplayer";

    public CircleVideoPlayerComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData componentData) {
        super(instance, parent, componentData);
    }

    @Override
    protected MyCircleVideoView initComponentHostView(Context context) {
        // The player core is chosen on the static manager before the view is built, so the view is
        // created with the EXO core already in place.
        VideoViewManager.setPlayerCore("EXO");
        return new MyCircleVideoView(getContext());
    }

    @UniComponentProp(name = "url")
    public void setUrl(String url) {
        // An empty or null url is ignored and leaves any earlier url in place.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        getHostView().getVideoView().setUrl(url);
    }

    @UniComponentProp(name = "poster")
    public void setPoster(String poster) {
        if (TextUtils.isEmpty(poster)) {
            return;
        }
        // Each non-empty poster builds a new control layer and controller, which replace the video
        // view's previous controller.
        ListVideoControlView listVideoControlView = new ListVideoControlView(getContext(), poster);
        // Register the video view with the list manager the first time it is played
        listVideoControlView.setPlayListener(() -> {
            // Only the idle state counts as a first play, so a view already playing or paused is
            // not added to the list again.
            if (getHostView().getVideoView().getCurrentPlayState() == VideoView.STATE_IDLE) {
                VideoViewManager.instance().add(getHostView().getVideoView(), "list");
            }
        });
        StandardVideoController standardVideoController = new StandardVideoController(getContext());
        standardVideoController.addControlComponent(listVideoControlView);
        getHostView().getVideoView().setVideoController(standardVideoController);
    }

    @UniJSMethod
    public void release() {
        getHostView().getVideoView().release();
        // Releasing the manager's "list" entries here matches the registration done by the play
        // listener in `setPoster`.
        VideoViewManager.instance().releaseList();
    }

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
        VideoViewManager.instance().releaseList();
    }
}
