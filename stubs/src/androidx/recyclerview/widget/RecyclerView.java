// Stand-in for androidx.recyclerview.widget.RecyclerView (androidx recyclerview is not served):
// only the members the project calls. A plain vertical list: every item gets its own holder, rows are
// stacked top to bottom, and a vertical drag scrolls the list.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class RecyclerView extends LinearLayout {
    private Adapter mAdapter;
    private int mPendingPosition = -1;
    private float mLastY;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** The rows always stack vertically, as the project's LinearLayoutManager asks. */
    public void setLayoutManager(LayoutManager layout) {
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        adapter.mRecyclerView = this;
        scrollTo(0, 0);
        fillRows();
    }

    /** Scrolls so that the row at position is at the top (or as near as the list allows). */
    public void scrollToPosition(int position) {
        mPendingPosition = position;
        requestLayout();
    }

    @SuppressWarnings("unchecked")
    void fillRows() {
        removeAllViews();
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            ViewHolder holder = mAdapter.onCreateViewHolder(this, 0);
            mAdapter.onBindViewHolder(holder, i);
            addView(holder.itemView);
        }
    }

    /** Rows take their full height; the list scrolls over what does not fit. */
    @Override
    protected void measureChildWithMargins(View child, int widthSpec, int widthUsed, int heightSpec, int heightUsed) {
        super.measureChildWithMargins(child, widthSpec, widthUsed, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mPendingPosition >= 0 && mPendingPosition < getChildCount()) {
            scrollTo(0, getChildAt(mPendingPosition).getTop());
            mPendingPosition = -1;
        }
        scrollBy(0, 0);
    }

    /** Keeps the scroll between the top and the last row's bottom. */
    @Override
    public void scrollTo(int x, int y) {
        int max = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getBottom() - getHeight();
        super.scrollTo(0, Math.max(0, Math.min(y, max)));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Until it returns true, onTouchEvent gets nothing, so mLastY stays the down point.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) mLastY = ev.getY();
        return Math.abs(ev.getY() - mLastY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        scrollBy(0, (int) (mLastY - ev.getY()));
        mLastY = ev.getY();
        return true;
    }

    public abstract static class LayoutManager {
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView mRecyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        /** Rebinds every row (rows are made again from the adapter). */
        public final void notifyDataSetChanged() {
            if (mRecyclerView != null) mRecyclerView.fillRows();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
