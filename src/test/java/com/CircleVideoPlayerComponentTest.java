/*
 * Drives pages of yl-circle-video-view components through Pages.run, with media served under M,
 * and takes screenshots. It reads two pixels from each screenshot to tell which circle shows video
 * and which shows its poster. Helper methods build the JSON fragments for components, taps and
 * screenshots, which each test joins into one step list.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fentero.player.videoplayer.player.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** One circle plays at a time, and plays on mobile data, through pages with yl-circle-video-view. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleVideoPlayerComponentTest {
    /**
     * Screenshot files go in the temporary directory, named circle followed by their number.
     */
    static final String M = "http://127.0.0.1:8089/", TMP = System.getProperty("java.io.tmpdir") + "/circle";

    static String circle(String id, String video, int poster) {
        return "{'id':'" + id + "','tag':'yl-circle-video-view','height':180,'props':{'url':'" + M + video + "','poster':'" + M
                + "poster" + poster + ".png'}},";
    }

    static String run(String components, String steps) throws Exception {
        String out = Pages.run("{'serve':'pages/media','components':[" + components + "],'steps':[" + steps + "]}");
        assertFalse(out, out.contains("ERROR"));
        return out;
    }

    static VideoView video(String id) {
        return ((CircleVideoPlayerComponent) Pages.host.component(id)).getHostView().getVideoView();
    }

    static String tap(String id) {
        // Each tap is followed by a half-second wait so playback can change state before the next
        // step.
        return "{'gesture':'tap','view':'" + id + "/start_play'},{'wait':500},";
    }

    static String shot(int n) {
        return "{'screenshot':'" + TMP + n + ".png'},";
    }

    /** Screenshot n at c1 and c2, off their play buttons: 0 black where the video plays, else the poster. */
    static String colours(int n) throws Exception {
        BufferedImage i = ImageIO.read(new File(TMP + n + ".png"));
        // Alpha is masked off, so each hex value holds only RGB and a black pixel reads as 0.
        return Integer.toHexString(i.getRGB(20, 20) & 0xFFFFFF) + " " + Integer.toHexString(i.getRGB(20, 200) & 0xFFFFFF) + ", ";
    }

    @Test
    public void aTapPlaysOnlyOneAtATimeReleaseAndPageLifecycle() throws Exception {
        run(circle("c1", "movie.mp4", 1) + circle("c2", "small.mp4", 2), "{'wait':1000}," + tap("c1") + shot(1) + tap("c2")
                + "{'activity':'pause'}," + shot(2) + "{'activity':'resume'}," + shot(3) + "{'call':'c2.release'}," + shot(4)
                + tap("c1") + "{'activity':'destroy'}");
        // By screenshot: c1 plays; after tapping c2 and pausing the activity both show posters;
        // resuming brings c2's video back; releasing c2 returns it to its poster.
        assertEquals("0 2951cd, cd2829 2951cd, cd2829 0, cd2829 2951cd, ", colours(1) + colours(2) + colours(3) + colours(4));
        // After the activity is destroyed, c1 is back in play state 0 even though it was tapped
        // last.
        assertEquals(0, video("c1").getCurrentPlayState());
    }

    /** On mobile data a start aborts only where a prepare view can show the warning. */
    @Test
    public void shortAndCircleVideosPlayOnMobileData() throws Exception {
        // PLAY, taken from the short-video test, starts s before c is tapped, both with the
        // network reported as mobile.
        String out = run(circle("c", "small.mp4", 1) + "{'id':'s','tag':'yl-short-video-view','height':200}",
                "{'network':'mobile'}," + ShortVideoPlayerComponentTest.PLAY + "{'wait':500}," + tap("c"));
        // s must reach state 3, and no event in the output may carry state 8.
        assertTrue(out, out.contains("EVENT s onPlayStateChanged {\"detail\":{\"state\":3}}") && !out.contains(":8}"));
        assertEquals(3, video("c").getCurrentPlayState());
    }
}
