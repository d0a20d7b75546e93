package com.fentero.player.videoplayer.player;

import android.content.Context;

import java.util.HashMap;

/**
 * Shared player settings (core, mobile network) and the VideoViews kept by tag.
 */
public class VideoViewManager {
    private static VideoViewManager sInstance;
    private static String sPlayerCore = "EXO";

    private final HashMap<String, VideoView> mVideoViews = new HashMap<>();
    private boolean mPlayOnMobileNetwork;

    public static VideoViewManager instance() {
        if (sInstance == null) sInstance = new VideoViewManager();
        return sInstance;
    }

    /** "EXO", "IJK" or "MEDIA": the core that new players are made with (anything else gives EXO). */
    public static void setPlayerCore(String core) {
        sPlayerCore = core;
    }

    AbstractPlayer createPlayer(Context context) {
        switch (sPlayerCore) {
            case "IJK":
                return new IjkPlayer();
            case "MEDIA":
                return new AndroidMediaPlayer();
            default:
                return new ExoMediaPlayer(context);
        }
    }

    public void setPlayOnMobileNetwork(boolean playOnMobileNetwork) {
        mPlayOnMobileNetwork = playOnMobileNetwork;
    }

    boolean playOnMobileNetwork() {
        return mPlayOnMobileNetwork;
    }

    /** Keeps the view under tag; a different view that was there is released. */
    public void add(VideoView videoView, String tag) {
        VideoView old = mVideoViews.put(tag, videoView);
        if (old != null && old != videoView) old.release();
    }

    public VideoView get(String tag) {
        return mVideoViews.get(tag);
    }

    /** Forgets the view under tag without releasing it. */
    public void remove(String tag) {
        mVideoViews.remove(tag);
    }

    public void releaseList() {
        VideoView videoView = mVideoViews.remove("list");
        if (videoView != null) videoView.release();
    }
}
