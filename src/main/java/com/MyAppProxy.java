/*
 * At application start, registers the four video components under their tag names and the
 * "YL-Downloader" module with the uni-app engine, then initializes Aria with the application. A
 * registration failure is rethrown unchecked, so startup stops.
 */
package com;

import android.app.Application;

import com.arialyy.aria.core.Aria;
import com.taobao.weex.common.WXException;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.UniSDKEngine;

public class MyAppProxy implements UniAppHookProxy {
    @Override
    public void onCreate(Application application) {
        try {
            UniSDKEngine.registerUniVContainer("yl-video-view", VideoPlayerComponent.class);
            UniSDKEngine.registerUniVContainer("yl-float-video-view", FloatVideoPlayerComponent.class);
            UniSDKEngine.registerUniVContainer("yl-short-video-view", ShortVideoPlayerComponent.class);
            UniSDKEngine.registerUniVContainer("yl-circle-video-view", CircleVideoPlayerComponent.class);
            UniSDKEngine.registerModule("YL-Downloader", DownLoadModule.class);
        } catch (WXException e) {
            throw new RuntimeException(e);
        }
        Aria.init(application);
    }


    @Override
    public void onSubProcessCreate(Application application) {

    }


}
