/*
 * Drives a yl-float-video-view with the id f through pages and checks its play states, callbacks,
 * back handling and float window. Every page built by run auto-plays the same data D on a 60 s
 * media, waits 500 ms before the given steps and ends with the activity's destroy. f() reads the
 * component left in Pages.host after the run, so it only holds once run has returned.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.fentero.player.videoplayer.player.VideoViewManager;
import com.videocontroller.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** yl-float-video-view through a page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class FloatVideoPlayerComponentTest {
    /**
     * The tag f here is the key the float window test looks up in VideoViewManager.
     */
    static final String D = "{'url':'http://127.0.0.1:8089/movie.mp4','tag':'f','auto':true}";

    static String run(String steps) throws Exception {
        String out = Pages.run("{'media':{'duration':60000},'components':[{'id':'f','tag':'yl-float-video-view','height':200,"
                + "'props':{'data':" + D + "}}],'steps':[{'wait':500}," + steps + ",{'activity':'destroy'}]}");
        assertFalse(out.contains("ERROR"));
        return out;
    }

    static FloatVideoPlayerComponent f() {
        return (FloatVideoPlayerComponent) Pages.host.component("f");
    }

    @Test
    public void taggedViewPlaysAndTheMethodsWork() throws Exception {
        String out = run("{'call':'f.pause'},{'call':'f.resume'},{'call':'f.seekTo','args':[5000]},{'call':'f.getCurrentPosition'},"
                + "{'call':'f.startFullScreen'},{'gesture':'tap','view':'f'},{'gesture':'tap','view':'/lock'},{'activity':'back'}");
        // Pause and resume show up as states 4 and 3, the position read after seekTo(5000) is
        // 5000, and back after locking full screen is reported consumed.
        assertTrue(out.matches("(?s).*state\":4.*state\":3.*CALLBACK f.getCurrentPosition 5000\n.*BACK consumed=true.*"));
    }

    @Test
    public void floatWindowPlaysOnWhileThePageIsAwayAndComesBack() throws Exception {
        // The overlay grant and the result step with request code 10000 answer the float window's
        // request; the page is then paused for 2 s before pip_back is tapped and the page resumes.
        run("{'gesture':'tap','view':'f'},{'gesture':'tap','view':'f/tvFloat'},{'call':'f.pause'},"
                + "{'overlay':'grant'},{'result':{'request':10000,'code':0}},{'activity':'pause'},{'wait':2000},"
                + "{'gesture':'tap','view':'/pip_back'},{'activity':'resume'}");
        FloatVideoPlayerComponent f = f();
        ShadowActivity a = shadowOf((Activity) f.getContext());
        assertEquals(Activity.class.getName(), a.getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(10000, a.getNextStartedActivityForResult().requestCode);
        // The time labels keep the position reached, 00:03 of 01:00, while the player is back at
        // state 0 and no longer registered under its tag.
        assertEquals("00:03", ((TextView) f.getHostView().findViewById(R.id.curr_time)).getText().toString());
        assertEquals("01:00", ((TextView) f.getHostView().findViewById(R.id.total_time)).getText().toString());
        assertEquals(0, f.videoView.getCurrentPlayState());
        assertNull(VideoViewManager.instance().get("f"));
    }

    @Test
    public void floatCloseReturnsTheViewStoppedAndBackLeavesOnlyTinyScreen() throws Exception {
        String out = run("{'activity':'back'},{'call':'f.startTinyScreen'},{'activity':'back'},{'overlay':'grant'},"
                + "{'call':'f.startFloatWindow'},{'gesture':'tap','view':'/pip_close'}");
        // Back with nothing open is not consumed, back in tiny screen is, and closing the float
        // window emits state 0 right after the close tap's step.
        assertTrue(out.matches("(?s).*=false\nSTEP 3.*=true.*close\"}\nEVENT f onPlayStateChanged \\{\"detail\":\\{\"state\":0.*"));
        assertSame(f().getHostView().getPlayerContainer(), f().videoView.getParent());
    }

    @Test
    public void aPageWithNoUrlYetGoesThroughItsLifecycle() throws Exception {
        String out = Pages.run("{'components':[{'id':'f','tag':'yl-float-video-view','props':{'data':{'url':'','tag':'n'}}}],"
                + "'steps':[{'activity':'pause'},{'activity':'resume'},{'activity':'back'},{'activity':'destroy'}]}");
        assertFalse(out, out.contains("ERROR"));
    }

    @Test
    public void playWithParamsTwiceGivesEachEventOnce() throws Exception {
        String p = "{'call':'f.playWithParams','args':[" + D + "]},{'wait':500}";
        String out = run(p + "," + p);
        // The auto play and each of the two playWithParams calls give state 3 once, so three in
        // all.
        assertEquals(3, out.split("\\{\"state\":3}").length - 1);
        assertFalse(out.contains("TOAST"));
    }
}
