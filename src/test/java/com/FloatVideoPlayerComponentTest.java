package com;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fentero.player.videoplayer.player.VideoView;
import com.fentero.player.videoplayer.player.VideoViewManager;
import com.videocontroller.R;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.component.UniVContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FloatVideoPlayerComponentTest {
    Activity activity;
    FloatVideoPlayerComponent comp;
    VideoView video;
    final List<Object> states = new ArrayList<>();

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 200));
        VideoViewManager.instance().setPlayOnMobileNetwork(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        comp = new FloatVideoPlayerComponent(new UniSDKInstance(activity) {
            @Override
            public void fireEvent(UniVContainer<?> c, String type, Map<String, Object> params) {
                if (type.equals("onPlayStateChanged")) states.add(((Map<?, ?>) params.get("detail")).get("state"));
            }
        }, null, null);
        activity.setContentView(comp.createHostView());
        comp.setData("{\"url\":\"http://127.0.0.1/a.mp4\",\"tag\":\"f\",\"auto\":true}");
        idle(500);
        video = VideoViewManager.instance().get("f");
    }

    @After
    public void tearDown() {
        comp.onActivityDestroy();
    }

    static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void j15_taggedViewPlaysInThePageWithTheFloatButton() {
        assertSame(video, comp.getHostView().getPlayerContainer().getChildAt(0));
        assertEquals(View.VISIBLE, video.getVodControlView().getFloatBtn().getVisibility());
        comp.pause();
        assertEquals(4, video.getCurrentPlayState());
        comp.resume();
        idle(0);
        comp.seekTo(5000);
        idle(0);
        assertEquals(5000, video.getCurrentPosition());
        comp.startFullScreen();
        video.getController().show();
        video.getController().findViewById(R.id.lock).performClick();
        assertTrue(comp.onActivityBack());
        assertTrue(video.isFullScreen());
    }

    @Test
    public void j16_overlayGrantThenFloatWindowPlaysOnAndComesBack() {
        comp.startFloatWindow();
        assertEquals(10000, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        ShadowSettings.setCanDrawOverlays(true);
        comp.onActivityResult(10000, 0, null);
        assertTrue(comp.mPIPManager.isStartFloatWindow());
        comp.onActivityPause();
        idle(2000);
        assertEquals(3, video.getCurrentPlayState());

        comp.onActivityResume();
        assertSame(comp.getHostView().getPlayerContainer(), video.getParent());
        View bar = video.getController().getControlView();
        assertEquals("00:02", ((TextView) bar.findViewById(R.id.curr_time)).getText().toString());
        assertEquals("01:00", ((TextView) bar.findViewById(R.id.total_time)).getText().toString());
        assertEquals(View.VISIBLE, video.getVodControlView().getFloatBtn().getVisibility());
    }

    @Test
    public void playWithParamsTwiceGivesEachEventOnce() {
        states.clear();
        comp.playWithParams("{\"url\":\"http://127.0.0.1/b.mp4\",\"tag\":\"f\",\"auto\":true}");
        idle(500);
        comp.playWithParams("{\"url\":\"http://127.0.0.1/a.mp4\",\"tag\":\"f\",\"auto\":true}");
        idle(500);
        assertEquals(List.of(4, 0, 1, 2, 3, 4, 0, 1, 2, 3), states);
        assertEquals(1, comp.getHostView().getPlayerContainer().getChildCount());
        assertNull(ShadowToast.getLatestToast());
    }
}
