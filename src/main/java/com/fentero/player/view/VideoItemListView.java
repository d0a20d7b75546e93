/*
 * Shows a vertical list of video titles with one highlighted row. setVideoList stores the list
 * and, when it is non-empty, installs a new adapter that reads videoList and the outer
 * currentPosition field on every bind. Tapping an unselected row makes it current, rebinds all
 * rows so the highlight moves, and reports the index to the click listener. setCurrentPosition
 * moves the highlight from code the same way, but without calling the listener.
 */
package com.fentero.player.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentero.bean.VideoConfigBean;
import com.videocontroller.R;

import java.util.List;

/**
 * 视频列表
 */
public class VideoItemListView extends FrameLayout {
    List<VideoConfigBean> videoList;
    /**
     * -1 matches no row, so every row gets the unselected background until a position is set.
     */
    int currentPosition = -1;

    RecyclerView mRecyclerView;
    VideoItemAdapter videoItemAdapter;

    OnClickVideoItemListener onClickVideoItemListener;

    public VideoItemListView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_video_item_list_view, this, true);
        mRecyclerView = findViewById(R.id.mRecyclerView);
        initAttributeSet(null);
    }

    public VideoItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_video_item_list_view, this, true);
        mRecyclerView = findViewById(R.id.mRecyclerView);
        initAttributeSet(attrs);
    }

    public VideoItemListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_video_item_list_view, this, true);
        mRecyclerView = findViewById(R.id.mRecyclerView);
        initAttributeSet(attrs);
    }

    void initAttributeSet(AttributeSet attrs) { }

    /**
     * The currentPosition parameter only decides scrolling; it hides the field, so the highlighted
     * row is unchanged, and setCurrentPosition is what sets it. A null or empty list keeps any
     * earlier adapter.
     */
    public void setVideoList(List<VideoConfigBean> list, int currentPosition) {
        this.videoList = list;
        if (list != null && list.size() > 0) {
            videoItemAdapter = new VideoItemAdapter();
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            mRecyclerView.setAdapter(videoItemAdapter);
            // Position 0 is already at the top of a freshly set adapter, so only later positions
            // need a scroll.
            if (currentPosition > 0) {
                mRecyclerView.scrollToPosition(currentPosition);
            }
        }
    }

    public void scrollToPosition(int currentPosition) {
        mRecyclerView.scrollToPosition(currentPosition);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Before the first non-empty setVideoList there is no adapter and only the field changes;
     * after it, every row is rebound so the backgrounds are recomputed.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        if (videoItemAdapter != null) {
            videoItemAdapter.notifyDataSetChanged();
        }
    }

    public class VideoItemAdapter extends RecyclerView.Adapter<VideoItemAdapter.MyViewHolder> {
        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated without a parent, so the row has no layout params until onBindViewHolder
            // sets them.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item, null, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") int position) {
            // Full width and content height, replacing the params that inflation without a parent
            // could not supply.
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            VideoConfigBean bean = videoList.get(position);
            holder.tvName.setText(bean.getTitle());

            // Checked against the outer field on each bind, so at most one row gets the
            // highlighted background.
            if (currentPosition == position) {
                holder.tvName.setBackgroundResource(R.drawable.bg_circle_corner_77ff_trans_10dp);
            } else {
                holder.tvName.setBackgroundResource(R.drawable.bg_circle_corner_77black_trans_10dp);
            }

            holder.itemView.setOnClickListener(view -> {
                // Tapping the row that is already selected does nothing, so the listener fires
                // only on a real change.
                if (currentPosition == position) {
                    return;
                }
                currentPosition = position;
                // Rebinding all rows removes the old highlight and draws the new one before the
                // listener runs.
                notifyDataSetChanged();
                if (onClickVideoItemListener != null) {
                    onClickVideoItemListener.onClickVideoItem(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads videoList directly, so a later setVideoList with null or an empty list leaves
            // this adapter with no rows.
            return videoList == null ? 0 : videoList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tvName;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tvName);
            }
        }
    }

    public interface OnClickVideoItemListener  {
        void onClickVideoItem(int position);
    }

    public void setOnClickVideoItemListener(OnClickVideoItemListener onClickVideoItemListener) {
        this.onClickVideoItemListener = onClickVideoItemListener;
    }

}
