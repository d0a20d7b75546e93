// Stand-in for androidx.viewpager.widget.ViewPager (androidx viewpager is not served): only the members
// the project calls. Pages sit side by side; a horizontal drag moves them, and on release the pager
// settles on a page with the page callbacks.
package androidx.viewpager.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class ViewPager extends FrameLayout {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    public static class SimpleOnPageChangeListener {
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
        }

        public void onPageScrollStateChanged(int state) {
        }
    }

    public interface PageTransformer {
        /** position: the page's place from the current scroll in pages, 0 centred, -1 one page before. */
        void transformPage(View page, float position);
    }

    /** The pages made, by position. */
    private final Map<Integer, Object> mItems = new HashMap<>();
    private PagerAdapter mAdapter;
    private int mCurItem;
    private int mOffscreenPageLimit = 1;
    private SimpleOnPageChangeListener mListener = new SimpleOnPageChangeListener();
    private PageTransformer mPageTransformer;
    private int mScrollState = SCROLL_STATE_IDLE;
    /** Settles scrollX on the current page; ends in completeScroll unless a new drag stopped it. */
    private final ObjectAnimator mSettle = ObjectAnimator.ofInt(this, "scrollX", 0);
    private final int mTouchSlop, mMinFlingVelocity, mFlingDistance;
    private float mInitialX, mInitialY, mLastX;
    private boolean mIsBeingDragged;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration conf = ViewConfiguration.get(context);
        mTouchSlop = conf.getScaledTouchSlop();
        mMinFlingVelocity = conf.getScaledMinimumFlingVelocity();
        mFlingDistance = (int) (25 * context.getResources().getDisplayMetrics().density);
        mSettle.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mIsBeingDragged) completeScroll();
            }
        });
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            mItems.forEach((position, object) -> mAdapter.destroyItem(this, position, object));
            mItems.clear();
        }
        mAdapter = adapter;
        mCurItem = 0;
        populate();
    }

    public void setOffscreenPageLimit(int limit) {
        mOffscreenPageLimit = limit;
        populate();
    }

    public void setOnPageChangeListener(SimpleOnPageChangeListener listener) {
        mListener = listener;
    }

    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        mPageTransformer = transformer;
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mCurItem != item) mListener.onPageSelected(item);
        mCurItem = item;
        populate();
        if (smoothScroll && item * getWidth() != getScrollX()) {
            setScrollState(SCROLL_STATE_SETTLING);
            mSettle.setIntValues(item * getWidth());
            mSettle.start();
        } else {
            completeScroll();
        }
    }

    /** Makes the pages up to the limit on each side of the current one, destroys the others. */
    private void populate() {
        mItems.entrySet().removeIf(e -> {
            boolean out = Math.abs(e.getKey() - mCurItem) > mOffscreenPageLimit;
            if (out) mAdapter.destroyItem(this, e.getKey(), e.getValue());
            return out;
        });
        int end = Math.min(mAdapter.getCount() - 1, mCurItem + mOffscreenPageLimit);
        for (int pos = Math.max(0, mCurItem - mOffscreenPageLimit); pos <= end; pos++) {
            if (!mItems.containsKey(pos)) mItems.put(pos, mAdapter.instantiateItem(this, pos));
        }
        requestLayout();
    }

    /** Each page (laid out over the pager) moves right by its position in pager widths. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            mItems.forEach((position, object) -> {
                if (mAdapter.isViewFromObject(child, object)) child.offsetLeftAndRight(position * width);
            });
        }
        if (mScrollState == SCROLL_STATE_IDLE) scrollTo(mCurItem * width, 0);
        onScrollChanged(getScrollX(), 0, 0, 0);
    }

    private void completeScroll() {
        mSettle.cancel();
        scrollTo(mCurItem * getWidth(), 0);
        setScrollState(SCROLL_STATE_IDLE);
    }

    /** Every scroll reports the page offset and moves the pages through the transformer. */
    @Override
    protected void onScrollChanged(int x, int t, int oldX, int oldT) {
        int width = getWidth();
        if (width == 0) return;
        mListener.onPageScrolled(x / width, (float) (x % width) / width, x % width);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            mPageTransformer.transformPage(child, (float) (child.getLeft() - x) / width);
        }
    }

    private void setScrollState(int state) {
        if (mScrollState == state) return;
        mScrollState = state;
        mListener.onPageScrollStateChanged(state);
    }

    /** Records the down point; starts a drag once a move passes the touch slop, more horizontal than vertical. */
    private boolean track(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mInitialX = mLastX = ev.getX();
            mInitialY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mIsBeingDragged) {
            float xDiff = Math.abs(ev.getX() - mInitialX);
            if (xDiff > mTouchSlop && xDiff * 0.5f > Math.abs(ev.getY() - mInitialY)) {
                mIsBeingDragged = true;
                mLastX = ev.getX();
                mSettle.cancel();
                getParent().requestDisallowInterceptTouchEvent(true);
                setScrollState(SCROLL_STATE_DRAGGING);
            }
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAdapter == null) return false;
        if (!track(ev)) return true;
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            float scroll = getScrollX() + mLastX - ev.getX();
            mLastX = ev.getX();
            scrollTo((int) Math.max(0, Math.min(scroll, (mAdapter.getCount() - 1) * getWidth())), 0);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mIsBeingDragged = false;
            // A fling goes one page in its direction; a slow drag goes to the page showing most.
            float pages = (float) getScrollX() / getWidth();
            float delta = ev.getX() - mInitialX;
            boolean fling = Math.abs(delta) > mFlingDistance
                    && Math.abs(delta) * 1000 > mMinFlingVelocity * (ev.getEventTime() - ev.getDownTime());
            setCurrentItem((int) (fling ? (delta > 0 ? Math.floor(pages) : Math.ceil(pages)) : Math.round(pages)), true);
        }
        return true;
    }
}
