package com.fentero.player.videocontroller.component;

import android.content.Context;

import com.videocontroller.R;

/** 播放完成界面: a replay button. */
public class CompleteView extends StateView {

    public CompleteView(Context context) {
        super(context, R.layout.dkplayer_layout_complete_view, 5);
        findViewById(R.id.iv_replay).setOnClickListener(v -> mControlWrapper.start());
    }
}
