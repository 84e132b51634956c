/*
 * Disables swiping by refusing every touch event, so pages change only through code such as
 * setCurrentItem.
 */
package com.pelnenia.jhtrip.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that pages only by code, never by a swipe.
 */
public class TntNoSwipeableViewPager extends ViewPager {

    public TntNoSwipeableViewPager(Context context) {
        super(context);
    }

    public TntNoSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting lets touches still reach the page's children, while the pager itself
        // never scrolls.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
