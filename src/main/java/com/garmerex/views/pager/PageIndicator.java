package com.garmerex.views.pager;

import android.support.v4.view.ViewPager;

/**
 * Extends OnPageChangeListener so the indicator itself receives the bound pager's events; a
 * listener given through setOnPageChangeListener gets those events forwarded.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener{

    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view
     */
    void setViewPager(ViewPager view);

    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view
     * @param initialPosition
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * <p>Set a page change listener which will receive forwarded events.</p>
     *
     * @param listener listener to set
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Notify the indicator that the pager's data set has changed.
     */
    void notifyDataSetChanged();
    
}
