package com.fentero.player.videocontroller.component;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fentero.player.videoplayer.player.VideoView;
import com.videocontroller.R;

/**
 * 列表里的视频封面: poster with a play button; gone while the video plays.
 */
public class ListVideoControlView extends BaseComponent {

    public interface PlayListener {
        void onPlay();
    }

    private final View mStartPlay;
    private final View mLoading;
    private PlayListener playListener;

    public ListVideoControlView(Context context, String posterUrl) {
        super(context);
        inflate(context, R.layout.dkplayer_layout_list_video_control_view, this);
        mStartPlay = findViewById(R.id.start_play);
        mLoading = findViewById(R.id.loading);
        Glide.with(context).load(posterUrl).into((ImageView) findViewById(R.id.thumb));
        // the listener runs before start, so it sees the state before playing
        mStartPlay.setOnClickListener(v -> {
            playListener.onPlay();
            mControlWrapper.start();
        });
    }

    public void setPlayListener(PlayListener listener) {
        playListener = listener;
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // gone while prepared, playing or buffering; else the poster with the play button or, while
        // preparing, the loading sign
        boolean playing = playState == VideoView.STATE_PREPARED || playState == VideoView.STATE_PLAYING
                || playState == VideoView.STATE_BUFFERING || playState == VideoView.STATE_BUFFERED;
        setVisibility(playing ? GONE : VISIBLE);
        mStartPlay.setVisibility(playState == VideoView.STATE_PREPARING ? GONE : VISIBLE);
        mLoading.setVisibility(playState == VideoView.STATE_PREPARING ? VISIBLE : GONE);
    }
}
