// Stand-in for androidx.viewpager.widget.ViewPager (androidx viewpager is not served): only the members
// the project calls. Pages sit side by side, one pager width apart; a horizontal drag moves them, and
// on release the pager settles on a page (fling or past the middle) with the page callbacks.
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public static class SimpleOnPageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    public interface PageTransformer {
        /** position: the page's place relative to the current scroll, 0 centred, -1 one page before. */
        void transformPage(View page, float position);
    }

    private static class ItemInfo {
        Object object;
        int position;
    }

    private final List<ItemInfo> mItems = new ArrayList<>();
    private PagerAdapter mAdapter;
    private int mCurItem;
    private int mOffscreenPageLimit = 1;
    private OnPageChangeListener mListener;
    private PageTransformer mPageTransformer;
    private int mScrollState = SCROLL_STATE_IDLE;
    private final Scroller mScroller;
    private final int mTouchSlop, mMinFlingVelocity, mFlingDistance;
    private VelocityTracker mVelocityTracker;
    private float mInitialX, mInitialY, mLastX;
    private boolean mIsBeingDragged;

    private final Runnable mSettleFrame = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX(), 0);
                pageScrolled(getScrollX());
                postDelayed(this, 16);
            } else {
                completeScroll();
            }
        }
    };

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context, new DecelerateInterpolator());
        ViewConfiguration conf = ViewConfiguration.get(context);
        mTouchSlop = conf.getScaledTouchSlop();
        mMinFlingVelocity = conf.getScaledMinimumFlingVelocity();
        mFlingDistance = (int) (25 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            for (ItemInfo ii : mItems) mAdapter.destroyItem(this, ii.position, ii.object);
            mItems.clear();
            removeAllViews();
        }
        mAdapter = adapter;
        mCurItem = 0;
        mScroller.abortAnimation();
        scrollTo(0, 0);
        populate();
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    /** Pages kept on each side of the current one (at least 1). */
    public void setOffscreenPageLimit(int limit) {
        mOffscreenPageLimit = Math.max(1, limit);
        populate();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        mPageTransformer = transformer;
        transformPages();
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mAdapter == null || mAdapter.getCount() == 0) return;
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        boolean selected = mCurItem != item;
        mCurItem = item;
        populate();
        if (smoothScroll) {
            smoothScrollTo(item * getWidth());
            if (selected && mListener != null) mListener.onPageSelected(item);
        } else {
            if (selected && mListener != null) mListener.onPageSelected(item);
            completeScroll();
        }
    }

    /** Keeps pages mCurItem - limit .. mCurItem + limit made, destroys the others. */
    private void populate() {
        if (mAdapter == null) return;
        int start = Math.max(0, mCurItem - mOffscreenPageLimit);
        int end = Math.min(mAdapter.getCount() - 1, mCurItem + mOffscreenPageLimit);
        for (int i = mItems.size() - 1; i >= 0; i--) {
            ItemInfo ii = mItems.get(i);
            if (ii.position < start || ii.position > end) {
                mItems.remove(i);
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
        }
        for (int pos = start; pos <= end; pos++) {
            if (infoForPosition(pos) == null) {
                ItemInfo ii = new ItemInfo();
                ii.position = pos;
                ii.object = mAdapter.instantiateItem(this, pos);
                mItems.add(ii);
            }
        }
        requestLayout();
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : mItems) if (ii.position == position) return ii;
        return null;
    }

    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : mItems) if (mAdapter.isViewFromObject(child, ii.object)) return ii;
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).measure(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo ii = infoForChild(child);
            int left = ii == null ? 0 : ii.position * width;
            child.layout(left, 0, left + width, b - t);
        }
        if (mScroller.isFinished() && !mIsBeingDragged) scrollTo(mCurItem * width, 0);
        transformPages();
    }

    private void smoothScrollTo(int x) {
        int dx = x - getScrollX();
        if (dx == 0 || getWidth() == 0) {
            completeScroll();
            return;
        }
        setScrollState(SCROLL_STATE_SETTLING);
        int duration = Math.min(600, 200 + 400 * Math.abs(dx) / getWidth());
        mScroller.startScroll(getScrollX(), 0, dx, 0, duration);
        removeCallbacks(mSettleFrame);
        postDelayed(mSettleFrame, 16);
    }

    private void completeScroll() {
        mScroller.abortAnimation();
        removeCallbacks(mSettleFrame);
        if (getScrollX() != mCurItem * getWidth()) {
            scrollTo(mCurItem * getWidth(), 0);
            pageScrolled(getScrollX());
        }
        populate();
        setScrollState(SCROLL_STATE_IDLE);
    }

    private void pageScrolled(int xpos) {
        int width = getWidth();
        if (width == 0) return;
        int position = Math.floorDiv(xpos, width);
        int offsetPixels = xpos - position * width;
        if (mListener != null) mListener.onPageScrolled(position, (float) offsetPixels / width, offsetPixels);
        transformPages();
    }

    private void transformPages() {
        if (mPageTransformer == null || getWidth() == 0) return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            mPageTransformer.transformPage(child, (float) (child.getLeft() - getScrollX()) / getWidth());
        }
    }

    private void setScrollState(int state) {
        if (mScrollState == state) return;
        mScrollState = state;
        if (mListener != null) mListener.onPageScrollStateChanged(state);
    }

    private void startDrag() {
        mIsBeingDragged = true;
        getParent().requestDisallowInterceptTouchEvent(true);
        setScrollState(SCROLL_STATE_DRAGGING);
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(ev);
    }

    /** Starts a drag once the move passes the touch slop and is more horizontal than vertical. */
    private void checkDragStart(MotionEvent ev) {
        float xDiff = Math.abs(ev.getX() - mInitialX);
        if (xDiff > mTouchSlop && xDiff * 0.5f > Math.abs(ev.getY() - mInitialY)) {
            mLastX = ev.getX();
            startDrag();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = mLastX = ev.getX();
                mInitialY = ev.getY();
                mIsBeingDragged = false;
                if (mScrollState == SCROLL_STATE_SETTLING) {
                    // Catch the settling page under the finger.
                    mScroller.abortAnimation();
                    removeCallbacks(mSettleFrame);
                    startDrag();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) checkDragStart(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAdapter == null || mAdapter.getCount() == 0) return false;
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = mLastX = ev.getX();
                mInitialY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) checkDragStart(ev);
                if (mIsBeingDragged) performDrag(ev.getX());
                break;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity();
                    if (Float.isNaN(velocity) || Float.isInfinite(velocity)) velocity = 0;
                    int width = getWidth();
                    int currentPage = Math.floorDiv(getScrollX(), width);
                    float pageOffset = (float) (getScrollX() - currentPage * width) / width;
                    setCurrentItem(targetPage(currentPage, pageOffset, velocity, ev.getX() - mInitialX), true);
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) setCurrentItem(mCurItem, true);
                endDrag();
                break;
        }
        return true;
    }

    /** A fling goes one page in its direction; a slow drag goes to the page showing most. */
    private int targetPage(int currentPage, float pageOffset, float velocity, float totalDelta) {
        if (Math.abs(totalDelta) > mFlingDistance && Math.abs(velocity) > mMinFlingVelocity) {
            return velocity > 0 ? currentPage : currentPage + 1;
        }
        return currentPage + (int) (pageOffset + (currentPage >= mCurItem ? 0.4f : 0.6f));
    }

    private void performDrag(float x) {
        float scroll = getScrollX() + mLastX - x;
        mLastX = x;
        scroll = Math.max(0, Math.min(scroll, (mAdapter.getCount() - 1) * getWidth()));
        scrollTo((int) scroll, 0);
        pageScrolled(getScrollX());
    }

    private void endDrag() {
        mIsBeingDragged = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
