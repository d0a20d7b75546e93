package com.fentero.player.videocontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;

import com.fentero.player.videoplayer.player.BaseVideoView;
import com.fentero.player.videoplayer.player.VideoView;
import com.fentero.player.videoplayer.player.VideoViewManager;
import com.videocontroller.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PIPManagerTest {
    private Activity activity;
    private PIPManager manager;
    private VideoView videoView;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 100));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        manager = PIPManager.getInstance(activity, "pip");
        videoView = VideoViewManager.instance().get("pip");
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(videoView, 400, 300);
        videoView.setUrl("http://127.0.0.1/a.mp4");
        videoView.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void floatWindowKeepsPlayingThroughPageLifecycle() {
        manager.startFloatWindow();
        assertTrue(manager.isStartFloatWindow());
        assertTrue(videoView.getRootView().findViewById(R.id.pip_close) != null);
        manager.pause();
        assertEquals(BaseVideoView.STATE_PLAYING, videoView.getCurrentPlayState());
        assertFalse(manager.onBackPress());

        manager.stopFloatWindow();
        assertNull(videoView.getParent());
        manager.pause();
        assertEquals(BaseVideoView.STATE_PAUSED, videoView.getCurrentPlayState());

        manager.setActClass(Activity.class);
        manager.startFloatWindow();
        videoView.getRootView().findViewById(R.id.pip_back).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Activity.class.getName(), started.getComponent().getClassName());
        videoView.getRootView().findViewById(R.id.pip_close).performClick();
        assertFalse(manager.isStartFloatWindow());
        assertEquals(BaseVideoView.STATE_IDLE, videoView.getCurrentPlayState());
    }

    @Test
    public void backLeavesOnlyTheTinyScreen() {
        assertFalse(manager.onBackPress());
        videoView.startTinyScreen();
        assertTrue(manager.onBackPress());
        assertEquals(BaseVideoView.PLAYER_NORMAL, videoView.getCurrentPlayerState());
    }

    @Test
    public void resetReleasesAndForgets() {
        manager.startFloatWindow();
        manager.reset();
        assertFalse(manager.isStartFloatWindow());
        assertEquals(BaseVideoView.STATE_IDLE, videoView.getCurrentPlayState());
        assertNull(VideoViewManager.instance().get("pip"));
        PIPManager old = manager;
        manager = PIPManager.getInstance(activity, "pip");
        assertNotSame(old, manager);
        assertNotSame(videoView, VideoViewManager.instance().get("pip"));
    }

    @After
    public void tearDown() {
        manager.reset();
    }
}
