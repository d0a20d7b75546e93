/*
 * Exercises yl-video-view's methods, events and controller through pages built from JSON pieces.
 * The helpers comp, call, g, tap and w each return one piece ending in a comma, so a test
 * concatenates them into run's components or steps. run returns the printed output with each state
 * event detail cut to its number, and lines, states and pos pick values out of that text. video
 * and orientation read the component left in Pages.host, so they only hold after a run.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentero.player.videoplayer.player.VideoView;
import com.videocontroller.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/** yl-video-view's methods and events and the controller's rules, each through a page with yl-video-view "v" (the core: PlayerCoreTest). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoPlayerComponentTest {
    /**
     * P is a file url prefix: tests append 1.png or 2.png to name a poster file.
     */
    public static final String M = "http://127.0.0.1:8089/movie.mp4", U = "'url':'" + M + "'", PLAY = "'data':{" + U + ",'auto':true}",
            P = "file://" + new File("pages/media/poster").getAbsolutePath();

    /**
     * Runs the page (20 s videos, bad.mp4 fails; posters are the files P*.png, so nothing is served)
     * and checks it printed no ERROR; event details are cut to their state.
     */
    public static String run(String components, String steps) throws Exception {
        String out = Pages.run("{'media':{'duration':20000,'prepareDelay':100,'failing':['http://127.0.0.1:8089/bad.mp4']},"
                + "'components':[" + components + "],'steps':[" + steps + "]}");
        assertFalse(out, out.contains("ERROR"));
        // For example EVENT v onPlayStateChanged {"detail":{"state":-1}} becomes EVENT v
        // onPlayStateChanged -1.
        return out.replaceAll("\\{\"detail\":\\{\"state\":(-?\\d+)}}", "$1");
    }

    public static String comp(String id, String props) {
        return "{'id':'" + id + "','tag':'yl-video-view','height':240,'props':{" + props + "}},";
    }

    public static String call(String method, String args) {
        return "{'call':'" + method + "','args':[" + args + "]},";
    }

    /**
     * Extra keys ride in through the gesture text: g("swipe','dx':'90", "v") gives
     * {'gesture':'swipe','dx':'90','view':'v'}.
     */
    static String g(String gesture, String view) {
        return "{'gesture':'" + gesture + "','view':'" + view + "'},";
    }

    static String tap(String view) {
        return g("tap", view);
    }

    static String w(int ms) {
        return "{'wait':" + ms + "},";
    }

    public static VideoView video(String id) {
        return ((VideoPlayerComponent) Pages.host.component(id)).getHostView().getVideoView();
    }

    static int orientation() {
        return ((Activity) video("v").getContext()).getRequestedOrientation();
    }

    /** The rest of the lines that start so, in order. */
    static String lines(String out, String start) {
        // For example lines(out, "EVENT v onPlayerStateChanged ") turns three such lines ending
        // 11, 10 and 12 into "11 10 12".
        return out.lines().filter(l -> l.startsWith(start)).map(l -> l.substring(start.length())).collect(Collectors.joining(" "));
    }

    static String states(String out) {
        return lines(out, "EVENT v onPlayStateChanged ");
    }

    /** The i-th position v called back. */
    static int pos(String out, int i) {
        // Index 0 is the text before the first callback, so i counts from 1; the first
        // whitespace-separated token after the name is parsed.
        return Integer.parseInt(out.split("getCurrentPosition ")[i].split("\\s")[0]);
    }

    @Test
    public void propsAndDataPlayWithEvents() throws Exception {
        String out = run(comp("v", "'data':{" + U + ",'auto':true,'title':'T1','hideTitle':true}")
                + comp("l", "'url':'rtmp://127.0.0.1/live/x'"), w(1200) + tap("v") + "{'prop':'v.data','value':'{url: bad'},");
        assertTrue(out, states(out).startsWith("1 2 3"));
        // The position event carries the 20000 ms duration and a position of 1015 ms.
        assertTrue(out.contains("EVENT v onPositionChanged {\"detail\":{\"duration\":20000,\"position\":1015}}"));
        assertTrue(out.contains("EVENT v onControllerStateChange 1\nSTEP 3"));
        // The unparseable data value only toasts, with no ERROR printed.
        assertTrue(out.contains("TOAST param data error"));
        assertEquals("T1", text(video("v"), R.id.title));
        assertFalse(video("v").getTitleView().isShown());
        // An rtmp url gets the live control view.
        assertNotNull(video("l").getLiveControlView());
    }

    @Test
    public void playbackControlAndPageLifecycle() throws Exception {
        String out = run(comp("v", ""), call("v.play", "'" + M + "',false") + w(300) + call("v.pause", "")
                + call("v.resume", "") + call("v.seekTo", "3000") + call("v.getCurrentPosition", "")
                + call("v.getDuration", "") + call("v.playWithParams", "{" + U + ",'auto':true}") + w(300)
                + call("v.replay", "") + "{'activity':'pause'}," + w(300) + "{'activity':'resume'},{'activity':'destroy'}");
        assertEquals(3000, pos(out, 1));
        assertTrue(out.contains("CALLBACK v.getDuration 20000"));
        // Read as: play 1 2 3, pause 4, resume 3, playWithParams 4 0 1 2 3, replay 4 0 1 2, page
        // pause 4, page resume 3, destroy 0.
        assertEquals("1 2 3 4 3 4 0 1 2 3 4 0 1 2 4 3 0", states(out));
    }

    static String rgb(String shot) throws Exception {
        // The pixel at (180, 120) lies near the middle of the 240 high view; the mask drops alpha
        // and toHexString drops leading zeros, so black reads 0.
        return Integer.toHexString(ImageIO.read(new File(shot)).getRGB(180, 120) & 0xFFFFFF);
    }

    @Test
    public void posterHidesOncePlaying() throws Exception {
        String f = System.getProperty("java.io.tmpdir") + "/poster", s = "{'screenshot':'" + f;
        run(comp("v", "'poster':'" + P + "1.png'"), w(500) + s + "a.png'}," + call("v.play", "'" + M + "',false")
                + w(300) + s + "b.png'}," + call("v.setPosterUrl", "'" + P + "2.png'") + w(500) + s + "c.png'},"
                + call("v.hidePoster", "") + s + "d.png'}");
        // Shots a and c show posters 1 and 2, b is black while playing and d is black after
        // hidePoster.
        assertEquals("cd2829 0 2951cd 0", rgb(f + "a.png") + " " + rgb(f + "b.png") + " " + rgb(f + "c.png") + " " + rgb(f + "d.png"));
    }

    @Test
    public void fullScreenLockBackTinyScaleAndOrientation() throws Exception {
        // Locking full screen makes back consumed, so the view stays full screen in landscape (0).
        String out = run(comp("v", PLAY), w(300) + tap("v") + tap("v/fullscreen") + tap("/lock") + "{'activity':'back'},");
        assertTrue(out.contains("EVENT v onPlayerStateChanged 11"));
        assertTrue(out.contains("BACK consumed=true"));
        assertTrue(video("v").isFullScreen());
        assertEquals(0, orientation());
        // Without the lock back leaves full screen (11, then 10) and the orientation returns to
        // portrait (1) before the tiny screen (12).
        out = run(comp("v", PLAY), w(300) + tap("v") + tap("v/fullscreen") + "{'activity':'back'},"
                + call("v.setTinyScreenSize", "200,100") + call("v.startTinyScreen", "") + call("v.setScaleType", "1") + w(100));
        assertTrue(out.contains("BACK consumed=false"));
        assertEquals("11 10 12", lines(out, "EVENT v onPlayerStateChanged "));
        assertEquals(1, orientation());
        ViewGroup box = (ViewGroup) video("v").getController().getParent();
        // the render view: 16:9 in the 200 x 100 px tiny screen
        assertEquals("200 100 177", box.getWidth() + " " + box.getHeight() + " " + box.getChildAt(0).getWidth());
        // The requested orientation takes the given value as it stands.
        run(comp("v", ""), call("v.setScreenOrientation", "8"));
        assertEquals(8, orientation());
    }

    @Test
    public void controllerFeatures() throws Exception {
        // The mobile network step makes the bad url first stop at state 8; the status_btn and
        // retry_btn taps each try it again (1, -1) before the good url plays (0 1 2 3).
        String out = run(comp("v", ""), "{'network':'mobile'}," + call("v.playWithParams", "{'url':'http://127.0.0.1:8089/bad.mp4',"
                + "'auto':true,'errorMsg':'E1'}") + tap("v/status_btn") + tap("v/retry_btn") + call("v.playWithParams", "{" + U
                + ",'auto':true,'hideTitle':true}") + call("v.showBackWhenLoading", "") + tap("v/ivBack") + call("v.getCurrentPosition", "")
                + g("swipe','dx':'90", "v") + call("v.getCurrentPosition", "")
                + call("v.enableLongClickSpeed", "") + call("v.setLongClickSpeed", "5") + g("longpress','ms':'800", "v")
                + call("v.hideTitleView", "") + call("v.showTitleView", "") + call("v.setTitle", "'T2'") + tap("v/title_back")
                + tap("v") + g("swipe", "v/seekBar") + call("v.getCurrentPosition", "")
                + tap("v/fullscreen") + tap("/speed") + tap("/tv_speed_1_5"));
        assertTrue(states(out).startsWith("8 1 -1 1 -1 0 1 2 3"));
        // Two back events, from the ivBack and title_back taps.
        assertEquals(2, out.split("EVENT v back").length - 1);
        assertEquals(1, out.split("EVENT v replay").length - 1);
        // The 90 px swipe across v moves the position by 5382 ms; the seek bar swipe after it
        // lands at 10350 ms.
        assertEquals(5382, pos(out, 2) - pos(out, 1));
        assertEquals(10350, pos(out, 3));
        VideoView v = video("v");
        // Full screen's speed panel sets the speed to 1.5.
        assertEquals(1.5f, v.getSpeed(), 0);
        assertEquals("倍速X3 T2 E1", text(v, R.id.tv_speed) + " " + text(v, R.id.title) + " " + text(v, R.id.tv_message));
    }

    static String text(VideoView v, int id) {
        return ((TextView) v.getController().findViewById(id)).getText().toString();
    }

    @Test
    public void countDownEndsOnceAndRejectsShortTimes() throws Exception {
        // The 1000 ms count is refused with the toast and the 3500 ms one runs.
        String out = run(comp("v", ""), call("v.startCountDown", "1000") + call("v.startCountDown", "3500") + w(2500) + w(2000));
        assertTrue(out.contains("TOAST 时间戳错误"));
        // 3 s: after 2.5 s, once
        assertTrue(out, out.endsWith("STEP 4 {\"wait\":2000}\nEVENT v onCountDownEnd {}\n"));
    }

    @Test
    public void customButtonCallsBackOnEveryTap() throws Exception {
        String out = run(comp("v", PLAY), w(300) + tap("v") + tap("v/fullscreen")
                + call("v.addCustomBtnClickListener", "'" + P + "1.png'") + tap("/ivCustom") + tap("/ivCustom"));
        // Two callbacks split the text into three parts, one per tap of ivCustom.
        assertEquals(3, out.split("CALLBACK v.addCustomBtnClickListener true").length);
    }

    @Test
    public void videoListSelectNextAndErrors() throws Exception {
        String out = run(comp("v", ""), call("v.setVideoList", "[{" + U + "},{" + U + "},{" + U + "}],1") + w(300)
                + tap("v") + tap("v/fullscreen") + tap("/tvSelectVideo") + tap("/tvName") + tap("/ivCustom")
                + call("v.playWithJson", "{" + U + "},5"));
        // Answers in order: 2 for the list, 0 with data 0 for picking row 0, 1 with data 0 for the
        // custom button, and -1 for index 5 of a one-item list.
        assertTrue(out, lines(out, "CALLBACK v.setVideoList {\"code\":").matches("2,.* 0,\"data\":0} 1,\"data\":0} -1,.*"));
    }

    @Test
    public void hideControllerPlaysWithThumbTitleAndErrorMsgAndTitleMethodsWorkBeforeAnyUrl() throws Exception {
        String out = run(comp("v", "'data':{" + U + ",'auto':true,'hideController':true,'hideTitle':true,'title':'T',"
                + "'errorMsg':'E','thumb':'" + P + "1.png'}") + comp("w", ""),
                w(300) + tap("v") + call("w.setTitle", "'T'") + call("w.hideTitleView", "") + call("w.showTitleView", ""));
        assertTrue(states(out).startsWith("1 2 3"));
        // With hideController no toasts and no controller events appear, and w's title calls
        // before any url print no ERROR.
        assertFalse(out.contains("TOAST"));
        assertFalse(out.contains("onControllerStateChange"));
    }

    @Test
    public void componentsFollowThePlayStates() throws Exception {
        String out = run(comp("v", PLAY), tap("v/loading") + w(300) + call("v.seekTo", "19900") + w(300) + tap("v/iv_replay"));
        // Seeking to 19900 of 20000 ends the play (5) and the replay button goes straight back to
        // 3.
        assertEquals("1 2 3 5 3", states(out));
        assertFalse(video("v").getPrepareView().isShown());
    }

    @Test
    public void tapShowsControllerForFourSecondsAndDoubleTapTogglesPlay() throws Exception {
        String out = run(comp("v", PLAY), w(300) + tap("v") + w(3500) + w(500) + g("doubletap", "v") + g("doubletap", "v"));
        // The controller stays after 3.5 s and hides (0) within the next 500 ms wait.
        assertTrue(out.contains("STEP 4 {\"wait\":500}\nEVENT v onControllerStateChange 0"));
        // Each double tap toggles: 3 to 4 and back to 3.
        assertTrue(states(out).endsWith("3 4 3"));
    }
}
