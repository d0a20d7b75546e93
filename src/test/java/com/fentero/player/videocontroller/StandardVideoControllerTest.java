package com.fentero.player.videocontroller;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fentero.player.videocontroller.component.VideoListView;
import com.fentero.player.videocontroller.component.VodControlView;
import com.fentero.player.videoplayer.player.VideoView;
import com.fentero.player.videoplayer.player.VideoViewManager;
import com.videocontroller.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The controller's rules and its components' states. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StandardVideoControllerTest {
    static final String URL = "http://127.0.0.1/v.mp4", BAD = "http://127.0.0.1/bad.mp4";
    VideoView video;
    StandardVideoController controller;
    final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(20000, 100));
        ShadowMediaPlayer.addException(DataSource.toDataSource(BAD), new IOException("bad"));
        VideoViewManager.instance().setPlayOnMobileNetwork(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        video = new VideoView(activity);
        activity.setContentView(video, new FrameLayout.LayoutParams(-1, 240));
        video.setOnRetryListener(() -> calls.add("retry"));
        video.setOnControllerStateChangeListener(showing -> calls.add("show " + showing));
        video.setOnPositionChangedListener((duration, position) -> calls.add("tick"));
        controller = video.initVideoController(activity);
        video.setErrorMsg("broken");
        video.setUrl(URL);
    }

    static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static int shown(View in, int id) {
        return in.findViewById(id).getVisibility();
    }

    void playing() {
        video.start();
        idle(500);
    }

    @Test
    public void componentsFollowThePlayStates() {
        video.start();
        assertEquals(View.VISIBLE, shown(controller.getPrepareView(), R.id.loading));
        assertEquals(View.GONE, shown(controller.getPrepareView(), R.id.start_play));
        idle(500);
        assertEquals(View.GONE, controller.getPrepareView().getVisibility());
        assertEquals(View.VISIBLE, video.getVodControlView().getVisibility());

        video.seekTo(19900);
        idle(500);
        assertEquals(View.VISIBLE, controller.getCompleteView().getVisibility());
        assertEquals(View.GONE, video.getVodControlView().getVisibility());
        video.findViewById(R.id.iv_replay).performClick();
        assertEquals(3, video.getCurrentPlayState());

        video.release();
        video.setUrl(BAD);
        video.start();
        idle(100);
        assertEquals(View.VISIBLE, controller.getErrorView().getVisibility());
        assertEquals("broken", ((TextView) video.findViewById(R.id.tv_message)).getText().toString());
        video.findViewById(R.id.retry_btn).performClick();
        assertTrue(calls.contains("retry"));
        assertEquals(-1, video.getCurrentPlayState());
    }

    @Test
    public void lockOnlyInFullScreenAndLockedHidesTheOthers() {
        playing();
        View lock = controller.findViewById(R.id.lock);
        controller.show();
        assertEquals(View.GONE, lock.getVisibility());
        video.startFullScreen();
        controller.show();
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertEquals(View.VISIBLE, video.getTitleView().getVisibility());
        lock.performClick();
        assertTrue(video.isLocked());
        assertEquals(View.GONE, video.getTitleView().getVisibility());
        assertEquals(View.GONE, shown(video.getVodControlView(), R.id.bottom_container));
        controller.hide();
        controller.show();
        assertEquals(View.GONE, shown(video.getVodControlView(), R.id.bottom_container));
        assertEquals(View.VISIBLE, lock.getVisibility());
        video.stopFullScreen();
        assertFalse(video.isLocked());
        assertEquals(View.GONE, lock.getVisibility());
    }

    @Test
    public void showFadesOutAfterFourSecondsAndDoubleTapTogglesPlay() {
        playing();
        calls.clear();
        controller.show();
        idle(3900);
        assertTrue(controller.isShowing());
        idle(200);
        assertFalse(controller.isShowing());
        assertEquals(List.of("show true", "show false"), calls.stream().filter(c -> c.startsWith("show")).toList());
        controller.onDoubleTap(null);
        assertEquals(4, video.getCurrentPlayState());
        controller.onDoubleTap(null);
        assertEquals(3, video.getCurrentPlayState());
    }

    @Test
    public void seekBarMapsPositionsOntoAThousandSteps() {
        playing();
        VodControlView vod = video.getVodControlView();
        SeekBar seekBar = vod.findViewById(R.id.seekBar);
        vod.setProgress(20000, 5000);
        assertEquals(250, seekBar.getProgress());
        assertEquals(250, ((ProgressBar) vod.findViewById(R.id.bottom_progress)).getProgress());
        seekBar.setProgress(500);
        vod.onStopTrackingTouch(seekBar);
        idle(0);
        assertEquals(10000, video.getCurrentPosition(), 100);
    }

    @Test
    public void componentsAddOnceTopStaysAboveAndAReplacedControllerStopsTicking() {
        VideoListView list = new VideoListView(video.getContext());
        int children = controller.getChildCount();
        controller.addControlComponentTop(list);
        controller.addControlComponentTop(list);
        assertEquals(children + 1, controller.getChildCount());
        playing();
        assertEquals(list, controller.getChildAt(controller.getChildCount() - 1));

        StandardVideoController second = video.initVideoController(video.getContext());
        assertNotEquals(controller, second);
        calls.clear();
        idle(3000);
        assertEquals(3, calls.stream().filter("tick"::equals).count());
    }
}
