/*
 * Presents a swipeable vertical feed of short videos, where one looping VideoView is moved into
 * whichever page settles as current. setData installs the pager adapter and a page listener. When
 * a swipe settles on a new page, the listener updates mCurPos, resumes preloading around it and
 * calls startPlay. While the pager moves toward another page, playback and preloading pause. Play
 * URLs are resolved through PreloadManager.
 */
package com.fentero.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.fentero.player.shortvideo.SmallVideoBean;
import com.fentero.player.shortvideo.SmallVideoPlayAdapter;
import com.fentero.player.shortvideo.VerticalViewPager;
import com.fentero.player.videocache.cache.PreloadManager;
import com.fentero.player.videocontroller.StandardVideoController;
import com.fentero.player.videoplayer.player.VideoView;
import com.videocontroller.R;

import java.util.List;

/**
 * 短视频
 */
public class MyShortVideoView extends FrameLayout {
    Context context;
    /**
     * Bean of the video last started by startPlay; null until one starts.
     */
    SmallVideoBean smallVideoBean = null;

    private List<SmallVideoBean> list;
    private PreloadManager mPreloadManager;
    /**
     * Index of the page whose video plays; it starts at 0, so setData opens on the first item.
     */
    private int mCurPos;
    /**
     * True when the last scroll moved toward a lower index; it is handed to the preload manager
     * along with mCurPos.
     */
    private boolean mIsReverseScroll;
    VerticalViewPager viewPager;
    VideoView mVideoView;
    StandardVideoController videoController;
    int pageScrollState;
    float positionOffset;
    OnScrollListener onScrollListener;
    ImageView ivBack;

    public MyShortVideoView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_my_short_videoview, this, true);
        viewPager = findViewById(R.id.viewPager);
        ivBack = findViewById(R.id.iv_back);
        this.context = context;
        initAttributeSet(null);
    }

    public MyShortVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_my_short_videoview, this, true);
        viewPager = findViewById(R.id.viewPager);
        ivBack = findViewById(R.id.iv_back);
        this.context = context;
        initAttributeSet(attrs);
    }

    public MyShortVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_my_short_videoview, this, true);
        viewPager = findViewById(R.id.viewPager);
        ivBack = findViewById(R.id.iv_back);
        this.context = context;
        initAttributeSet(attrs);
    }

    /**
     * Ignores attrs and builds the single VideoView shared by all pages, with no parent yet, plus
     * its small-video controller. Looping restarts a clip until the user swipes away.
     */
    void initAttributeSet(AttributeSet attrs) {
        mPreloadManager = PreloadManager.getInstance(context);
        mVideoView = new VideoView(context);
        mVideoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoController = mVideoView.initSmallVideoController(context);
        mVideoView.setLooping(true);
        mVideoView.setScreenScaleType(5);
    }

    public void setData(List<SmallVideoBean> list) {
        this.list = list;

        SmallVideoPlayAdapter adapter = new SmallVideoPlayAdapter(list);
        viewPager.setAdapter(adapter);
        viewPager.setOverScrollMode(OVER_SCROLL_NEVER);
        // Keeps up to four pages on each side alive, so startPlay can find the target page among
        // the pager's children.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                mIsReverseScroll = position < mCurPos;
                MyShortVideoView.this.positionOffset = positionOffset;
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                MyShortVideoView.this.pageScrollState = state;

                if (onScrollListener != null) {
                    onScrollListener.onScroll(state, viewPager.getCurrentItem());
                }

                // A gesture that ends on the playing page changes nothing, so a drag released
                // without paging neither pauses nor restarts the video.
                if (viewPager.getCurrentItem() == mCurPos) return;
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    mCurPos = viewPager.getCurrentItem();
                    //resume preload task
                    mPreloadManager.resumePreload(mCurPos, mIsReverseScroll);
                    //start play
                    startPlay();
                } else {
                    // Pauses only when the shared player is not already paused.
                    if (mVideoView.getCurrentPlayState() != VideoView.STATE_PAUSED) {
                        mVideoView.pause();
                    }
                    //pause preload
                    mPreloadManager.pausePreload(mCurPos, mIsReverseScroll);
                }
            }
        });
        // Selects mCurPos without animation; the post delays startPlay until the pager has laid
        // out its pages, since startPlay searches those children.
        viewPager.setCurrentItem(mCurPos, false);
        viewPager.post(() -> startPlay());
    }

    private void startPlay() {
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            // Each page view must carry the adapter's ViewHolder as its tag.
            SmallVideoPlayAdapter.ViewHolder viewHolder = (SmallVideoPlayAdapter.ViewHolder) viewPager.getChildAt(i).getTag();
            int position = viewHolder.mPosition;
            if (position == mCurPos) {
                // The shared player may still sit in the previous page, so it is released and
                // detached first; the cast means a page root must be a RelativeLayout.
                if (mVideoView.getParent() != null) {
                    mVideoView.release();
                    ((RelativeLayout) mVideoView.getParent()).removeView(mVideoView);
                }
                SmallVideoBean videoBean = list.get(mCurPos);
                String playUrl = mPreloadManager.getPlayUrl(videoBean.getVideoUrl());
                mVideoView.setUrl(playUrl);
                videoController.addControlComponent(viewHolder.mSmallVideoPreView, true);
                // Index 0 puts the player beneath the page's other children, so the overlays stay
                // on top.
                viewHolder.rootView.addView(mVideoView, 0);
                mVideoView.start();
                smallVideoBean = list.get(mCurPos);
                return;
            }
        }
    }

    public VideoView getVideoView() {
        return mVideoView;
    }

    public ImageView getBackView(){
        return ivBack;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public interface OnScrollListener{
        void onScroll(int state, int position);
    }
}
