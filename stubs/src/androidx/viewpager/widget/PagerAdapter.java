// Stand-in for androidx.viewpager.widget.PagerAdapter (androidx viewpager is not served):
// only the members ViewPager's stand-in and the project's adapters use.
package androidx.viewpager.widget;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    /** Makes the page for position, adds its view to container and returns the page's key. */
    public abstract Object instantiateItem(ViewGroup container, int position);

    /** Removes the page made by instantiateItem from container. */
    public abstract void destroyItem(ViewGroup container, int position, Object object);
}
