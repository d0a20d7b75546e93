package com.fentero.player.videoplayer.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/** Robolectric's network is mobile. */
@RunWith(RobolectricTestRunner.class)
public class VideoViewManagerTest {
    private final VideoViewManager manager = VideoViewManager.instance();

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 100));
        manager.setPlayOnMobileNetwork(true);
    }

    private VideoView play() {
        VideoView videoView = new VideoView(RuntimeEnvironment.getApplication());
        videoView.setUrl("http://127.0.0.1/a.mp4");
        videoView.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return videoView;
    }

    @Test
    public void chosenCorePlays() {
        String[] cores = {"IJK", "MEDIA", "EXO"};
        Class<?>[] kinds = {IjkPlayer.class, AndroidMediaPlayer.class, ExoMediaPlayer.class};
        for (int i = 0; i < cores.length; i++) {
            VideoViewManager.setPlayerCore(cores[i]);
            VideoView videoView = play();
            assertSame(kinds[i], videoView.mMediaPlayer.getClass());
            assertTrue(videoView.isPlaying());
        }
    }

    @Test
    public void replacingATagReleasesTheOldView() {
        VideoView first = play();
        manager.add(first, "t");
        manager.add(new VideoView(RuntimeEnvironment.getApplication()), "t");
        assertEquals(BaseVideoView.STATE_IDLE, first.getCurrentPlayState());
    }

    @Test
    public void releaseListReleasesAndForgets() {
        VideoView videoView = play();
        manager.add(videoView, "list");
        manager.releaseList();
        assertEquals(BaseVideoView.STATE_IDLE, videoView.getCurrentPlayState());
        assertNull(manager.get("list"));
    }

    @Test
    public void mobileNetworkAbortsUntilAllowed() {
        manager.setPlayOnMobileNetwork(false);
        VideoView videoView = play();
        assertEquals(BaseVideoView.STATE_START_ABORT, videoView.getCurrentPlayState());
        manager.setPlayOnMobileNetwork(true);
        videoView.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(videoView.isPlaying());
    }
}
