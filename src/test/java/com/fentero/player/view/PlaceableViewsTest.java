/*
 * Builds the count-down view and the video list view straight in an activity and checks them. The
 * count-down reads its color, tips, text size and showTips attributes, formats a remaining time
 * and ticks on the main looper until it ends. The list highlights its current row and reports taps
 * on other rows. The main looper is idled by hand, so posted work runs only at idle or idleFor.
 */
package com.fentero.player.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentero.bean.VideoConfigBean;
import com.fentero.player.util.JsonUtils;
import com.videocontroller.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDrawable;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The two views that other programs may place in a layout. */
@RunWith(RobolectricTestRunner.class)
public class PlaceableViewsTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own activity.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void countDownReadsItsAttributesCountsOncePerSecondAndEndsAtZero() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.textColorNormal, "#FF0000")
                .addAttribute(R.attr.tips, "还剩").addAttribute(R.attr.textSize, "20").build();
        CountDownSmallView view = new CountDownSmallView(activity, attrs);
        activity.setContentView(view);
        TextView tips = view.findViewById(R.id.tv_tips), time = view.findViewById(R.id.tv_time);
        assertEquals("还剩", tips.getText().toString());
        assertEquals(0xFFFF0000, time.getCurrentTextColor());
        // The size 20 is read as sp: 20 times the scaled density.
        assertEquals(20 * activity.getResources().getDisplayMetrics().scaledDensity, time.getTextSize(), 0.01);
        AttributeSet noTips = Robolectric.buildAttributeSet().addAttribute(R.attr.showTips, "false").build();
        assertEquals(View.GONE, new CountDownSmallView(activity, noTips).findViewById(R.id.tv_tips).getVisibility());

        // 90061000 ms is 1 day, 1 h, 1 min and 1 s (86400000 + 3600000 + 60000 + 1000).
        view.setRemainTime(90061000L);
        assertEquals("1天01:01:01", time.getText().toString());
        int[] ends = {0};
        view.setOnCountTimeEndListener(() -> ends[0]++);
        // From 2500 ms the label reads 00:00:01 right after start, 00:00:00 a second later with no
        // end yet, and the end listener fires once within five more seconds.
        view.setRemainTime(2500L);
        view.start();
        shadowOf(getMainLooper()).idle();
        assertEquals("00:00:01", time.getText().toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:00:00", time.getText().toString());
        assertEquals(0, ends[0]);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, ends[0]);
    }

    @Test
    public void videoListHighlightsTheCurrentRowAndReportsTappedOthers() {
        List<VideoConfigBean> videos = JsonUtils.toListFromJsonArray("[{'title':'a'},{'title':'b'},{'title':'c'}]", VideoConfigBean.class);
        VideoItemListView list = new VideoItemListView(activity);
        activity.setContentView(list);
        // The list holds three rows with current position 2, then setCurrentPosition moves the
        // highlight to row 1.
        list.setVideoList(videos, 2);
        list.setCurrentPosition(1);
        List<Integer> taps = new ArrayList<>();
        list.setOnClickVideoItemListener(taps::add);
        shadowOf(getMainLooper()).idle();
        ViewGroup rows = list.findViewById(R.id.mRecyclerView);
        assertEquals(3, rows.getChildCount());
        assertEquals(R.drawable.bg_circle_corner_77ff_trans_10dp, drawableOf(rows, 1));
        // Tapping the current row reports nothing; tapping row 0 reports 0 and moves the highlight
        // there.
        rows.getChildAt(1).performClick();
        rows.getChildAt(0).performClick();
        assertEquals(List.of(0), taps);
        assertEquals(0, list.getCurrentPosition());
        assertEquals(R.drawable.bg_circle_corner_77ff_trans_10dp, drawableOf(rows, 0));
        assertNotEquals(R.drawable.bg_circle_corner_77ff_trans_10dp, drawableOf(rows, 1));
        // A null list empties the rows, and setCurrentPosition on it does not fail.
        list.setVideoList(null, 0);
        list.setCurrentPosition(1);
        shadowOf(getMainLooper()).idle();
        assertEquals(0, rows.getChildCount());
    }

    static int drawableOf(ViewGroup rows, int i) {
        // The resource id the row's tvName background was created from.
        return ((ShadowDrawable) shadowOf(rows.getChildAt(i).findViewById(R.id.tvName).getBackground())).getCreatedFromResId();
    }
}
