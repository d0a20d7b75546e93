package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.arialyy.aria.core.Aria;

import io.dcloud.feature.uniapp.UniSDKEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void hooksRegisterTheFourTagsAndTheModuleAndStartAria() {
        new MyAppProxy().onCreate(RuntimeEnvironment.getApplication());
        assertEquals(VideoPlayerComponent.class, UniSDKEngine.getComponentClass("yl-video-view"));
        assertEquals(FloatVideoPlayerComponent.class, UniSDKEngine.getComponentClass("yl-float-video-view"));
        assertEquals(ShortVideoPlayerComponent.class, UniSDKEngine.getComponentClass("yl-short-video-view"));
        assertEquals(CircleVideoPlayerComponent.class, UniSDKEngine.getComponentClass("yl-circle-video-view"));
        assertEquals(DownLoadModule.class, UniSDKEngine.getModuleClass("YL-Downloader"));
        assertNotNull(Aria.get(RuntimeEnvironment.getApplication()).getDownloadConfig());
    }
}
