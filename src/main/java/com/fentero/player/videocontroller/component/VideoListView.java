/*
 * Side panel that holds a VideoItemListView 200 dp wide at the right edge, over the player.
 * Callers fill and show it through the getter, and it hides itself when the player returns to
 * normal size.
 */
package com.fentero.player.videocontroller.component;

import android.content.Context;
import android.view.Gravity;

import com.fentero.player.util.DpUil;
import com.fentero.player.view.VideoItemListView;
import com.fentero.player.videoplayer.player.VideoView;

/**
 * 选集面板: the video list on the right over the player; starts hidden and closes on leaving full
 * screen.
 */
public class VideoListView extends BaseComponent {

    private final VideoItemListView videoItemListView;

    public VideoListView(Context context) {
        super(context);
        setVisibility(GONE);
        videoItemListView = new VideoItemListView(context);
        // ARGB with alpha 0xCC (204 of 255), black at about 80% opacity, so the video stays
        // faintly visible behind the list.
        videoItemListView.setBackgroundColor(0xCC000000);
        addView(videoItemListView, new LayoutParams(DpUil.dp2px(context, 200), LayoutParams.MATCH_PARENT, Gravity.END));
    }

    public VideoItemListView getVideoItemListView() {
        return videoItemListView;
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        if (playerState == VideoView.PLAYER_NORMAL) setVisibility(GONE);
    }
}
