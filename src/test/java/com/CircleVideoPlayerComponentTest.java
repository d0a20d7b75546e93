package com;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.LinearLayout;

import com.fentero.player.videoplayer.player.VideoView;
import com.fentero.player.videoplayer.player.VideoViewManager;
import com.videocontroller.R;

import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CircleVideoPlayerComponentTest {

    CircleVideoPlayerComponent circle(UniSDKInstance instance, LinearLayout page, String url) {
        CircleVideoPlayerComponent c = new CircleVideoPlayerComponent(instance, null, null);
        page.addView(c.createHostView(), new LinearLayout.LayoutParams(-1, 300));
        c.setUrl(url);
        c.setPoster("file:///nonexistent.png");
        return c;
    }

    @Test
    public void aTapPlaysAndOnlyOneCircleVideoPlaysAtATime() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 100));
        VideoViewManager.instance().setPlayOnMobileNetwork(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout page = new LinearLayout(activity);
        activity.setContentView(page);
        UniSDKInstance instance = new UniSDKInstance(activity);
        VideoView first = circle(instance, page, "http://127.0.0.1/1.mp4").getHostView().getVideoView();
        CircleVideoPlayerComponent c2 = circle(instance, page, "http://127.0.0.1/2.mp4");
        VideoView second = c2.getHostView().getVideoView();

        first.findViewById(R.id.start_play).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(3, first.getCurrentPlayState());
        second.findViewById(R.id.start_play).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, first.getCurrentPlayState());
        assertEquals(3, second.getCurrentPlayState());

        c2.onActivityPause();
        assertEquals(4, second.getCurrentPlayState());
        c2.onActivityResume();
        assertEquals(3, second.getCurrentPlayState());
        c2.release();
        assertEquals(0, second.getCurrentPlayState());
    }
}
