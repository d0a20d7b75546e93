/*
 * Replay screen for the playback-completed state; its button calls start, which from that state
 * rewinds the core to 0 and plays on.
 */
package com.fentero.player.videocontroller.component;

import android.content.Context;

import com.fentero.player.videoplayer.player.VideoView;
import com.videocontroller.R;

/** 播放完成界面: a replay button. */
public class CompleteView extends StateView {

    public CompleteView(Context context) {
        super(context, R.layout.dkplayer_layout_complete_view, VideoView.STATE_PLAYBACK_COMPLETED);
        findViewById(R.id.iv_replay).setOnClickListener(v -> mControlWrapper.start());
    }
}
