package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.fentero.player.videoplayer.player.VideoView;
import com.fentero.player.view.MyShortVideoView;
import com.videocontroller.R;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import javax.imageio.ImageIO;

/**
 * Swipes, taps and the old page's cover, through pages with yl-short-video-view "s". The swipe test runs first (by
 * name): PreloadManager's singleton keeps the first test's cache dir and scroll position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShortVideoPlayerComponentTest {
    static final String H = "http://127.0.0.1:8089/short";
    public static final String PLAY = "{'call':'s.play','args':[[{'videoUrl':'" + H + "1.mp4','thumb':'" + H + "1.png'},{'videoUrl':'"
            + H + "2.mp4','thumb':'" + H + "2.png'}]]},";

    /** Plays short1 and short2 (60 s) in "s", then the steps; no ERROR; events as play state, "scroll state,position" or name; toasts. */
    static String run(String steps) throws Exception {
        String out = Pages.run("{'serve':'pages/media','media':{'duration':60000},'components':[{'id':'s','tag':'yl-short-video-view',"
                + "'height':400}],'steps':[" + PLAY + steps + "]}");
        assertFalse(out, out.contains("ERROR"));
        return out.replaceAll("(?m)^(?!EVENT|TOAST).*\n", "")
                .replaceAll("\"(detail|state|position)\":| ?[{}]|EVENT s (onPlayStateChanged )?|onScrollStateChanged ", "").replace('\n', ' ');
    }

    static MyShortVideoView view() {
        return ((ShortVideoPlayerComponent) Pages.host.component("s")).getHostView();
    }

    /** Ends with the page's destroy, which releases the player. */
    @Test
    public void cachedCopyOfTheNextPagePlaysOnSwipeUp() throws Exception {
        String out = run("{'wait':1500},{'gesture':'swipe','view':'s','dy':-300},{'wait':1000},{'call':'s.play','args':['x']},"
                + "{'activity':'destroy'}");
        assertTrue(out, out.matches("1 2 3 1,0 2,1 4 0,1 0 1 2 3 TOAST error:.* 0 "));
        assertTrue(view().getVideoView().getUrl().startsWith(RuntimeEnvironment.getApplication().getCacheDir().getPath()));
    }

    @Test
    public void pauseResumeTapsBackArrowSeekBarAndLongPress() throws Exception {
        String out = run("{'wait':500},{'call':'s.enableLongClickSpeed'},{'call':'s.setLongClickSpeed','args':[5]},"
                + "{'gesture':'tap','view':'s'},{'gesture':'tap','view':'s'},{'call':'s.showBackArrow'},{'gesture':'tap','view':'s/iv_back'},"
                + "{'call':'s.hideBackArrow'},{'call':'s.pause'},{'call':'s.resume'},{'activity':'pause'},{'activity':'resume'},"
                + "{'gesture':'swipe','view':'s/seekBar','dx':90},{'gesture':'longpress','view':'s'}");
        assertEquals("1 2 3 4 3 back 4 3 4 3 ", out);
        VideoView v = view().getVideoView();
        assertFalse(view().getBackView().isShown());
        assertEquals("倍速X3", ((TextView) v.findViewById(R.id.tv_speed)).getText().toString());
        assertEquals(1, v.getSpeed(), 0);
        // the drag to 3/4 seeks to 45 s; 1.7 s played since
        assertEquals(46700, v.getCurrentPosition(), 100);
    }

    /** The controller lets go of page 0's cover once the player is idle, so scrolling back shows it (green). */
    @Test
    public void scrollingBackShowsTheFirstPagesCover() throws Exception {
        String shot = System.getProperty("java.io.tmpdir") + "/short-back.png";
        run("{'wait':1500},{'gesture':'swipe','view':'s','dy':-300},{'wait':1000},{'gesture':'swipe','view':'s','dy':150,'screenshot':'"
                + shot + "'}");
        assertEquals(0xa0, ImageIO.read(new File(shot)).getRGB(180, 20) >> 8 & 255, 4);
    }
}
