package com.fentero.player.videocontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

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

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PIPManagerTest {
    private Activity activity;
    private ViewGroup page;
    private PIPManager manager;
    private VideoView videoView;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 100));
        VideoViewManager.instance().setPlayOnMobileNetwork(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = activity.findViewById(android.R.id.content);
        manager = PIPManager.getInstance(activity, "pip");
        videoView = VideoViewManager.instance().get("pip");
        page.addView(videoView, 400, 300);
        videoView.setUrl("http://127.0.0.1/a.mp4");
        videoView.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @After
    public void tearDown() {
        manager.reset();
    }

    @Test
    public void floatWindowIgnoresPauseAndCloseReturnsTheViewStopped() {
        manager.setActClass(Activity.class);
        manager.startFloatWindow();
        manager.pause();
        assertTrue(videoView.isPlaying());
        videoView.getRootView().findViewById(R.id.pip_back).performClick();
        assertEquals(Activity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        videoView.getRootView().findViewById(R.id.pip_close).performClick();
        assertFalse(manager.isStartFloatWindow());
        assertSame(page, videoView.getParent());
        assertEquals(VideoView.STATE_IDLE, videoView.getCurrentPlayState());
    }

    @Test
    public void backLeavesOnlyTheTinyScreen() {
        assertFalse(manager.onBackPress());
        videoView.startTinyScreen();
        assertTrue(manager.onBackPress());
        assertEquals(VideoView.PLAYER_NORMAL, videoView.getCurrentPlayerState());
    }

    @Test
    public void resetReleasesAndForgets() {
        manager.startFloatWindow();
        manager.reset();
        assertFalse(manager.isStartFloatWindow());
        assertEquals(VideoView.STATE_IDLE, videoView.getCurrentPlayState());
        assertNull(VideoViewManager.instance().get("pip"));
        PIPManager old = manager;
        manager = PIPManager.getInstance(activity, "pip");
        assertNotSame(old, manager);
    }
}
