/*
 * Binds a page indicator to a ViewPager, and the indicator in turn receives the pager's page
 * change events.
 */
package lv.lanribex.mobile.widgets;

import android.support.v4.view.ViewPager;

/**
 * A page indicator bound to a ViewPager, which it listens to.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /**
     * Implementations take over the pager's page change listener.
     */
    void setViewPager(ViewPager view);

    /**
     * The listener gets the pager's page events through the indicator.
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
