package com.fentero.player.videoplayer.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoViewManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 100));
        setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        VideoViewManager.setPlayerCore("EXO");
        VideoViewManager.instance().setPlayOnMobileNetwork(false);
    }

    private void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private VideoView play() {
        VideoView videoView = new VideoView(context);
        videoView.setUrl("http://127.0.0.1/a.mp4");
        videoView.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return videoView;
    }

    @Test
    public void chosenCorePlays() {
        String[] cores = {"EXO", "IJK", "MEDIA"};
        Class<?>[] kinds = {ExoMediaPlayer.class, IjkPlayer.class, AndroidMediaPlayer.class};
        for (int i = 0; i < cores.length; i++) {
            VideoViewManager.setPlayerCore(cores[i]);
            VideoView videoView = play();
            assertSame(kinds[i], videoView.mMediaPlayer.getClass());
            assertEquals(BaseVideoView.STATE_PLAYING, videoView.getCurrentPlayState());
            assertEquals(10000, videoView.getDuration());
        }
    }

    @Test
    public void replacingATagReleasesTheOldView() {
        VideoView first = play();
        VideoView second = new VideoView(context);
        VideoViewManager.instance().add(first, "t");
        VideoViewManager.instance().add(second, "t");
        assertEquals(BaseVideoView.STATE_IDLE, first.getCurrentPlayState());
        assertSame(second, VideoViewManager.instance().get("t"));
        assertNull(VideoViewManager.instance().get("unknown"));
    }

    @Test
    public void releaseListReleasesAndForgets() {
        VideoView videoView = play();
        VideoViewManager.instance().add(videoView, "list");
        VideoViewManager.instance().releaseList();
        assertEquals(BaseVideoView.STATE_IDLE, videoView.getCurrentPlayState());
        assertNull(VideoViewManager.instance().get("list"));
    }

    @Test
    public void mobileNetworkAbortsUntilAllowed() {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        VideoView videoView = play();
        assertEquals(BaseVideoView.STATE_START_ABORT, videoView.getCurrentPlayState());
        VideoViewManager.instance().setPlayOnMobileNetwork(true);
        videoView.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(videoView.isPlaying());
    }
}
