/*
 * Plays three yl-video-views and reads which player class each ends up with. a gets it from
 * data.core 'media' (AndroidMediaPlayer), b from setCore('IJK') (IjkPlayer) and c from
 * setCore('EXO') (ExoMediaPlayer), each setCore called before its play.
 */
package com.fentero.player.videoplayer.player;

import static com.VideoPlayerComponentTest.M;
import static com.VideoPlayerComponentTest.call;
import static com.VideoPlayerComponentTest.comp;
import static com.VideoPlayerComponentTest.run;
import static com.VideoPlayerComponentTest.video;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** data.core and setCore pick the player a yl-video-view plays with (a package-private field). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PlayerCoreTest {
    @Test
    public void coreFromDataAndSetCore() throws Exception {
        String play = "'" + M + "',false";
        // b and c have no props, so their core comes only from setCore.
        run(comp("a", "'data':{'url':'" + M + "','auto':true,'core':'media'}") + comp("b", "") + comp("c", ""),
                call("b.setCore", "'IJK'") + call("b.play", play) + call("c.setCore", "'EXO'") + call("c.play", play));
        assertEquals("AndroidMediaPlayer IjkPlayer ExoMediaPlayer", video("a").mMediaPlayer.getClass().getSimpleName() + " "
                + video("b").mMediaPlayer.getClass().getSimpleName() + " " + video("c").mMediaPlayer.getClass().getSimpleName());
    }
}
