package com;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fentero.player.videocache.cache.PreloadManager;
import com.fentero.player.videoplayer.player.VideoView;
import com.fentero.player.videoplayer.player.VideoViewManager;
import com.videocontroller.R;

import host.RangeServer;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.component.UniVContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ShortVideoPlayerComponentTest {
    ShortVideoPlayerComponent comp;
    VideoView video;
    final List<String> events = new ArrayList<>();
    View target;
    long downTime;

    @Before
    public void setUp() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 100));
        VideoViewManager.instance().setPlayOnMobileNetwork(true);
        ReflectionHelpers.setStaticField(PreloadManager.class, "sInstance", null);
        File root = Files.createTempDirectory("www").toFile();
        RangeServer server = new RangeServer(root, 0);
        String json = "";
        for (int i = 0; i < 3; i++) {
            Files.write(new File(root, "v" + i).toPath(), new byte[5000]);
            json += ",{'videoUrl':'" + server.url("v" + i) + "'}";
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        comp = new ShortVideoPlayerComponent(new UniSDKInstance(activity) {
            @Override
            public void fireEvent(UniVContainer<?> c, String type, Map<String, Object> params) {
                Map<?, ?> d = (Map<?, ?>) params.get("detail");
                events.add(d == null ? type : type + " " + d.get("state") + (d.containsKey("position") ? "@" + d.get("position") : ""));
            }
        }, null, null);
        activity.setContentView(comp.createHostView());
        video = comp.getHostView().getVideoView();
        comp.play("[" + json.substring(1) + "]");
        run(1500);
        assertEquals(server.url("v0"), video.getUrl());
    }

    /** Real time for the preloading thread, and the main looper's clock alike. */
    static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            idle(50);
        }
    }

    static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void down(View at) {
        target = at;
        downTime = SystemClock.uptimeMillis();
        send(MotionEvent.ACTION_DOWN, 0, 0);
    }

    void send(int action, float dx, float dy) {
        target.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                target.getWidth() / 2f + dx, target.getHeight() / 2f + dy, 0));
    }

    /** Presses the middle of the view, moves by (dx, dy) in 10 steps, holds for holdMs, releases. */
    void gesture(View at, float dx, float dy, long holdMs) {
        down(at);
        for (int i = 1; i <= 10 && dx + dy != 0; i++) {
            idle(16);
            send(MotionEvent.ACTION_MOVE, dx * i / 10, dy * i / 10);
        }
        idle(holdMs);
        send(MotionEvent.ACTION_UP, dx, dy);
        idle(400);
    }

    @Test
    public void j17_swipeUpSettlesOnTheNextPageAndPlaysItsCachedCopy() throws Exception {
        events.clear();
        gesture(comp.getHostView(), 0, -300, 0);
        run(1000);
        assertEquals(List.of("onScrollStateChanged 1@0", "onScrollStateChanged 2@1", "onPlayStateChanged 4",
                "onScrollStateChanged 0@1", "onPlayStateChanged 0", "onPlayStateChanged 1",
                "onPlayStateChanged 2", "onPlayStateChanged 3"), events);
        assertTrue(video.getUrl().startsWith(RuntimeEnvironment.getApplication().getCacheDir().getPath()));

        comp.play("not json");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("error:"));
    }

    @Test
    public void j18_tapSeekLongPressBackAndLifecycle() {
        View host = comp.getHostView();
        gesture(host, 0, 0, 50);
        assertEquals(4, video.getCurrentPlayState());
        gesture(host, 0, 0, 50);
        assertEquals(3, video.getCurrentPlayState());

        gesture(host.findViewById(R.id.seekBar), 90, 0, 0);
        assertEquals(7900, video.getCurrentPosition(), 100);

        comp.enableLongClickSpeed();
        comp.setLongClickSpeed(5);
        TextView speed = host.findViewById(R.id.tv_speed);
        down(host);
        idle(800);
        assertEquals(3, video.getSpeed(), 0);
        assertEquals("倍速X3", speed.getText().toString());
        send(MotionEvent.ACTION_UP, 0, 0);
        assertEquals(1, video.getSpeed(), 0);
        assertFalse(speed.isShown());

        events.clear();
        comp.showBackArrow();
        comp.getHostView().getBackView().performClick();
        comp.hideBackArrow();
        comp.pause();
        comp.resume();
        comp.onActivityPause();
        comp.onActivityResume();
        comp.onActivityDestroy();
        assertEquals(List.of("back", "onPlayStateChanged 4", "onPlayStateChanged 3", "onPlayStateChanged 4",
                "onPlayStateChanged 3", "onPlayStateChanged 0"), events);
    }
}
