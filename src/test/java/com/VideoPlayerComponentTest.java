package com;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** J6 to J14: the yl-video-view component in a page, as the page host joins it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class VideoPlayerComponentTest {
    static final String A = "http://127.0.0.1/a.mp4", B = "http://127.0.0.1/b.mp4";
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
        VideoViewManager.instance().setPlayOnMobileNetwork(false);
        network(ConnectivityManager.TYPE_WIFI);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout page = new LinearLayout(activity);
        activity.setContentView(page);
        comp = new VideoPlayerComponent(new UniSDKInstance(activity) {
            @Override
            public void fireEvent(UniVContainer<?> c, String type, Map<String, Object> params) {
                Map<?, ?> d = params == null ? null : (Map<?, ?>) params.get("detail");
                events.add(d == null ? type : type + " " + (d.containsKey("state") ? d.get("state") : d.get("position")));
            }
        }, null, null);
        page.addView(comp.createHostView(), new LinearLayout.LayoutParams(-1, 240));
        video = comp.getHostView().getVideoView();
    }

    static void network(int type) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    long downTime;

    /** Touches the middle of the view: moves by (dx, dy) in 10 steps, holds, releases. */
    void gesture(View at, float dx, float dy, long holdMs) {
        int[] loc = new int[2];
        at.getLocationInWindow(loc);
        float x = loc[0] + at.getWidth() / 2f, y = loc[1] + at.getHeight() / 2f;
        downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10 && dx + dy != 0; i++) {
            idle(16);
            touch(MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10);
        }
        idle(holdMs);
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
        idle(350);
    }

    void touch(int action, float x, float y) {
        video.getRootView().dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    View find(int id) {
        return video.getRootView().findViewById(id);
    }

    @Test
    public void j6_propsPickTheControllerAndFireEvents() {
        comp.setData("{\"url\":\"" + A + "\",\"auto\":true,\"title\":\"T1\",\"hideTitle\":true}");
        assertNotNull(video.getVodControlView());
        idle(1200);
        assertEquals(List.of("onPlayStateChanged 1", "onPlayStateChanged 2", "onPlayStateChanged 3",
                "onPositionChanged 15", "onPositionChanged 1015"), events);
        assertEquals("T1", ((TextView) video.getTitleView().findViewById(R.id.title)).getText().toString());
        gesture(video, 0, 0, 50);
        assertEquals("onControllerStateChange 1", events.get(events.size() - 1));
        assertEquals(View.GONE, video.getTitleView().getVisibility());

        comp.setUrl("rtmp://127.0.0.1/live/x");
        assertNotNull(video.getLiveControlView());
        assertNull(video.getVodControlView());
        comp.setData("{url: bad");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("param data error"));
    }

    @Test
    public void j7_playbackControlAndPageLifecycle() {
        comp.play(A, false);
        idle(300);
        comp.pause();
        comp.resume();
        comp.seekTo(3000);
        idle(0);
        comp.getCurrentPosition(callback);
        comp.getDuration(callback);
        int position = Integer.parseInt(answers.get(0));
        assertTrue(position >= 3000 && position < 3500);
        assertEquals("20000", answers.get(1));
        comp.playWithParams("{\"url\":\"" + B + "\",\"auto\":true}");
        assertEquals(B, video.getUrl());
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
        comp.play(A, false);
        idle(300);
        find(R.id.fullscreen).performClick();
        assertTrue(video.isFullScreen());
        assertEquals(0, activity.getRequestedOrientation());
        gesture(video, 0, 0, 50);
        find(R.id.lock).performClick();
        assertTrue(comp.onActivityBack());
        assertTrue(video.isFullScreen());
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
        long before = video.getCurrentPosition();
        gesture(video, 90, 0, 0);
        // a quarter of the width is a quarter of the video (plus the gesture's own time)
        assertEquals(5250, video.getCurrentPosition() - before, 300);
        comp.enableLongClickSpeed();
        comp.setLongClickSpeed(5);
        gesture(video, 0, 0, 1000);
        assertEquals(1f, video.getSpeed(), 0);
        TextView speed = (TextView) find(R.id.tv_speed);
        assertEquals("倍速X3", speed.getText().toString());
        assertEquals(View.GONE, speed.getVisibility());
        comp.setTitle("T2");
        comp.hideTitleView();
        comp.showTitleView();
        find(R.id.title_back).performClick();
        assertEquals(List.of("back", "back"), events.stream().filter("back"::equals).toList());

        network(ConnectivityManager.TYPE_MOBILE);
        comp.hideController();
        StandardVideoController controller = video.getController();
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
        ViewGroup rows = list.getVideoItemListView().findViewById(R.id.mRecyclerView);
        idle(100);
        rows.getChildAt(1).performClick();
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
}
