/*
 * Drives a small video controller view directly, with no page. Play states 4, 3 and 0 set the play
 * button, thumb cover, time label and bar thickness, and setProgress enables and fills the seek
 * bar unless the thumb is being dragged.
 */
package com.fentero.player.videocontroller.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;

import com.fentero.player.videoplayer.player.VideoView;
import com.videocontroller.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmallVideoControlViewTest {

    @Test
    public void statesShowThePlayButtonCoverAndBarThickness() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SmallVideoControlView view = (SmallVideoControlView) new VideoView(activity)
                .initSmallVideoController(activity).getControlView();
        View play = view.findViewById(R.id.play_btn), time = view.findViewById(R.id.ll_time);
        SeekBar bar = view.findViewById(R.id.seekBar);

        view.onPlayStateChanged(4);
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.GONE, view.getThumb().getVisibility());
        int thick = bar.getProgressDrawable().getIntrinsicHeight();
        view.onPlayStateChanged(3);
        assertEquals(View.GONE, play.getVisibility());
        // The bar's progress drawable is thinner while playing than while paused.
        assertTrue(thick > bar.getProgressDrawable().getIntrinsicHeight());

        view.setProgress(0, 0);
        // A zero duration disables the bar.
        assertFalse(bar.isEnabled());
        view.setProgress(120000, 30000);
        assertTrue(bar.isEnabled());
        // 30000 of 120000 is a quarter, which reads 250.
        assertEquals(250, bar.getProgress());
        // While the thumb is dragged the ticks leave it alone and the time label shows.
        view.onStartTrackingTouch(bar);
        view.setProgress(120000, 60000);
        assertEquals(250, bar.getProgress());
        assertEquals(View.VISIBLE, time.getVisibility());

        // State 0 brings the thumb back, hides the time label and resets the bar to 0, even
        // mid-drag.
        view.onPlayStateChanged(0);
        assertEquals(View.VISIBLE, view.getThumb().getVisibility());
        assertEquals(View.GONE, time.getVisibility());
        assertEquals(0, bar.getProgress());
    }
}
