package com.fentero.player.shortvideo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.fentero.player.videocache.cache.PreloadManager;
import com.fentero.player.videocontroller.component.SmallVideoPreView;

import java.util.List;

/**
 * 短视频的页面: 每页一个 RelativeLayout, 里面是封面预览; 播放器由 MyShortVideoView 放进当前页
 */
public class SmallVideoPlayAdapter extends PagerAdapter {
    private final List<SmallVideoBean> mVideoBeans;

    public SmallVideoPlayAdapter(List<SmallVideoBean> videoBeans) {
        mVideoBeans = videoBeans;
    }

    @Override
    public int getCount() {
        return mVideoBeans.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        ViewHolder holder = new ViewHolder(context);
        holder.mPosition = position;
        SmallVideoBean bean = mVideoBeans.get(position);
        Glide.with(context).load(bean.getThumb()).into(holder.mSmallVideoPreView.getThumb());
        // 页面出现时开始预加载它的视频
        PreloadManager.getInstance(context).addPreloadTask(bean.getVideoUrl(), position);
        container.addView(holder.rootView);
        return holder.rootView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        PreloadManager.getInstance(container.getContext()).removePreloadTask(mVideoBeans.get(position).getVideoUrl());
    }

    /** 页面的根布局以它为 tag */
    public static class ViewHolder {
        public int mPosition;
        public SmallVideoPreView mSmallVideoPreView;
        public RelativeLayout rootView;

        ViewHolder(Context context) {
            rootView = new RelativeLayout(context);
            rootView.setTag(this);
            mSmallVideoPreView = new SmallVideoPreView(context);
            rootView.addView(mSmallVideoPreView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
