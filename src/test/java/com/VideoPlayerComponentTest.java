package com;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fentero.player.videocontroller.StandardVideoController;
import com.fentero.player.videocontroller.component.VideoListView;
import com.fentero.player.videoplayer.player.VideoView;
import com.fentero.player.videoplayer.player.VideoViewManager;
import com.videocontroller.R;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.component.UniVContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** J6 to J14 and the controller's rules, through the yl-video-view component in a page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class VideoPlayerComponentTest {
    static final String A = "http://127.0.0.1/a.mp4", B = "http://127.0.0.1/b.mp4", BAD = "http://127.0.0.1/bad.mp4";
    Activity activity;
    VideoPlayerComponent comp;
    VideoView video;
    final List<String> events = new ArrayList<>();
    final List<String> answers = new ArrayList<>();
    final UniJSCallback callback = new UniJSCallback() {
        public void invoke(Object data) {
            answers.add(String.valueOf(data));
        }

        public void invokeAndKeepAlive(Object data) {
            invoke(data);
        }
    };

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(20000, 100));
        ShadowMediaPlayer.addException(DataSource.toDataSource(BAD), new IOException("bad"));
        // Robolectric's network is a mobile one
        VideoViewManager.instance().setPlayOnMobileNetwork(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        comp = new VideoPlayerComponent(new UniSDKInstance(activity) {
            @Override
            public void fireEvent(UniVContainer<?> c, String type, Map<String, Object> params) {
                Map<?, ?> d = params == null ? null : (Map<?, ?>) params.get("detail");
                events.add(d == null ? type : type + " " + (d.containsKey("state") ? d.get("state") : d.get("position")));
            }
        }, null, null);
        activity.setContentView(comp.createHostView(), new ViewGroup.LayoutParams(-1, 240));
        video = comp.getHostView().getVideoView();
    }

    static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static MotionEvent touch(int action, float x) {
        return MotionEvent.obtain(0, 0, action, x, 100, 0);
    }

    void playing() {
        comp.play(A, false);
        idle(300);
    }

    View find(int id) {
        return video.getRootView().findViewById(id);
    }

    @Test
    public void j6_propsPickTheControllerAndFireEvents() {
        comp.setData("{\"url\":\"" + A + "\",\"auto\":true,\"title\":\"T1\",\"hideTitle\":true}");
        idle(1200);
        assertEquals(List.of("onPlayStateChanged 1", "onPlayStateChanged 2", "onPlayStateChanged 3",
                "onPositionChanged 15", "onPositionChanged 1015"), events);
        assertEquals("T1", ((TextView) find(R.id.title)).getText().toString());
        video.getController().onSingleTapConfirmed(null);
        assertEquals("onControllerStateChange 1", events.get(events.size() - 1));
        assertEquals(View.GONE, video.getTitleView().getVisibility());

        comp.setUrl("rtmp://127.0.0.1/live/x");
        assertNotNull(video.getLiveControlView());
        comp.setData("{url: bad");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("param data error"));
    }

    @Test
    public void j7_playbackControlAndPageLifecycle() {
        playing();
        comp.pause();
        comp.resume();
        comp.seekTo(3000);
        idle(0);
        comp.getCurrentPosition(callback);
        comp.getDuration(callback);
        assertEquals(3000, Integer.parseInt(answers.get(0)), 500);
        assertEquals("20000", answers.get(1));
        comp.playWithParams("{\"url\":\"" + B + "\",\"auto\":true}");
        idle(300);
        events.clear();
        comp.replay();
        comp.onActivityPause();
        idle(300);
        comp.onActivityResume();
        comp.onActivityDestroy();
        assertEquals(List.of("onPlayStateChanged 4", "onPlayStateChanged 0", "onPlayStateChanged 1",
                "onPlayStateChanged 2", "onPlayStateChanged 4", "onPlayStateChanged 3", "onPlayStateChanged 0"), events);
    }

    @Test
    public void j8_posterHidesOncePlaying() {
        View poster = comp.getHostView().getThumbView();
        comp.setPoster("http://127.0.0.1/p.png");
        assertEquals(View.VISIBLE, poster.getVisibility());
        comp.play(A, false);
        assertEquals(View.GONE, poster.getVisibility());
        comp.setPosterUrl("http://127.0.0.1/q.png");
        assertEquals(View.VISIBLE, poster.getVisibility());
        comp.hidePoster();
        assertEquals(View.GONE, poster.getVisibility());
    }

    @Test
    public void j9_fullScreenLockBackTinyAndScale() {
        playing();
        find(R.id.fullscreen).performClick();
        assertEquals(0, activity.getRequestedOrientation());
        find(R.id.lock).performClick();
        assertTrue(comp.onActivityBack());
        assertTrue(video.isFullScreen());
        // locked, the controller shows the lock button only
        video.getController().show();
        assertEquals(View.GONE, find(R.id.bottom_container).getVisibility());
        find(R.id.lock).performClick();
        comp.onActivityBack();
        assertFalse(video.isFullScreen());
        assertEquals(1, activity.getRequestedOrientation());
        comp.setTinyScreenSize(200, 100);
        comp.startTinyScreen();
        assertEquals(12, video.getCurrentPlayerState());
        comp.stopTinyScreen();
        comp.setScaleType(7);
        assertEquals(0, (int) ReflectionHelpers.getField(video, "mScreenScaleType"));
        comp.setScreenOrientation(0);
        assertEquals(0, activity.getRequestedOrientation());
    }

    @Test
    public void j10_gesturesLongPressTitleBackAndMobileNetwork() {
        comp.showBackWhenLoading();
        comp.play(A, false);
        find(R.id.ivBack).performClick();
        idle(300);
        comp.enableGesture();
        StandardVideoController controller = video.getController();
        long before = video.getCurrentPosition();
        MotionEvent down = touch(MotionEvent.ACTION_DOWN, 100);
        controller.onDown(down);
        controller.onScroll(down, touch(MotionEvent.ACTION_MOVE, 190), -90, 0);
        controller.onTouchEvent(touch(MotionEvent.ACTION_UP, 190));
        idle(0);
        // a quarter of the width is a quarter of the video
        assertEquals(5000, video.getCurrentPosition() - before, 100);
        // the seek bar has 1000 steps
        SeekBar seekBar = (SeekBar) find(R.id.seekBar);
        seekBar.setProgress(500);
        video.getVodControlView().onStopTrackingTouch(seekBar);
        idle(0);
        assertEquals(10000, video.getCurrentPosition());
        comp.enableLongClickSpeed();
        comp.setLongClickSpeed(5);
        controller.onLongPress(null);
        assertEquals(3f, video.getSpeed(), 0);
        assertEquals("倍速X3", ((TextView) find(R.id.tv_speed)).getText().toString());
        controller.onTouchEvent(touch(MotionEvent.ACTION_UP, 0));
        assertEquals(1f, video.getSpeed(), 0);
        comp.showTitleView();
        find(R.id.title_back).performClick();
        assertEquals(List.of("back", "back"), events.stream().filter("back"::equals).toList());

        VideoViewManager.instance().setPlayOnMobileNetwork(false);
        comp.hideController();
        controller = video.getController();
        comp.play(B, false);
        assertSame(controller, video.getController());
        assertEquals(8, video.getCurrentPlayState());
        find(R.id.status_btn).performClick();
        assertEquals(1, video.getCurrentPlayState());
    }

    @Test
    public void j11_countDownEndsOnceAndRejectsShortTimes() {
        comp.startCountDown(1000);
        assertEquals("时间戳错误", ShadowToast.getTextOfLatestToast());
        comp.startCountDown(2500);
        idle(4000);
        assertEquals(List.of("onCountDownEnd"), events);
    }

    @Test
    public void j12_customButtonCallsBackOnEveryTap() {
        comp.play(A, false);
        comp.addCustomBtnClickListener("http://127.0.0.1/icon.png", callback);
        View custom = video.getVodControlView().getIvCustom();
        assertEquals(View.VISIBLE, custom.getVisibility());
        custom.performClick();
        custom.performClick();
        assertEquals(List.of("true", "true"), answers);
    }

    @Test
    public void j13_videoListSelectNextAndErrors() {
        comp.setVideoList("[{\"url\":\"" + A + "\",\"title\":\"1\"},{\"url\":\"" + B + "\",\"title\":\"2\"}]", 0, callback);
        assertTrue(answers.get(0).startsWith("{\"code\":2"));
        comp.startFullScreen();
        VideoListView list = video.getController().getComponent(VideoListView.class);
        video.getVodControlView().getTvSelectVideo().performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        idle(100);
        ((ViewGroup) find(R.id.mRecyclerView)).getChildAt(1).performClick();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("{\"code\":0,\"data\":1}", answers.get(1));
        video.getVodControlView().getIvCustom().performClick();
        assertEquals("{\"code\":1,\"data\":1}", answers.get(2));
        comp.playWithJson("{\"url\":\"" + B + "\"}", 5);
        assertTrue(answers.get(3).startsWith("{\"code\":-1"));
    }

    String core() {
        return ReflectionHelpers.getField(video, "mMediaPlayer").getClass().getSimpleName();
    }

    @Test
    public void j14_coreFromSetCoreAndData() {
        comp.setCore("IJK");
        comp.play(A, false);
        assertEquals("IjkPlayer", core());
        comp.playWithParams("{\"url\":\"" + B + "\",\"auto\":true,\"core\":\"media\"}");
        assertEquals("AndroidMediaPlayer", core());
        comp.setCore("nonsense");
        comp.play(A, false);
        assertEquals("ExoMediaPlayer", core());
    }

    @Test
    public void componentsFollowThePlayStates() {
        comp.play(A, false);
        StandardVideoController controller = video.getController();
        assertEquals(View.VISIBLE, controller.getPrepareView().getLoading().getVisibility());
        idle(300);
        assertEquals(View.GONE, controller.getPrepareView().getVisibility());
        assertEquals(View.VISIBLE, video.getVodControlView().getVisibility());
        comp.seekTo(19900);
        idle(300);
        assertEquals(View.VISIBLE, controller.getCompleteView().getVisibility());
        find(R.id.iv_replay).performClick();
        assertEquals(3, video.getCurrentPlayState());

        comp.playWithParams("{\"url\":\"" + BAD + "\",\"auto\":true,\"errorMsg\":\"broken\"}");
        idle(100);
        assertEquals(View.VISIBLE, video.getController().getErrorView().getVisibility());
        assertEquals("broken", ((TextView) find(R.id.tv_message)).getText().toString());
        find(R.id.retry_btn).performClick();
        assertTrue(events.contains("replay"));
    }

    @Test
    public void showFadesOutAfterFourSecondsAndDoubleTapTogglesPlay() {
        playing();
        StandardVideoController controller = video.getController();
        controller.show();
        idle(3900);
        assertTrue(controller.isShowing());
        idle(200);
        assertFalse(controller.isShowing());
        controller.onDoubleTap(null);
        assertEquals(4, video.getCurrentPlayState());
        controller.onDoubleTap(null);
        assertEquals(3, video.getCurrentPlayState());
    }
}
