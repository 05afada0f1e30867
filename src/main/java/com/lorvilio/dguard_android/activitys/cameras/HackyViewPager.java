package com.lorvilio.dguard_android.activitys.cameras;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for zoomable pages. PhotoView's pinch zoom can make ViewPager's
 * onInterceptTouchEvent throw IllegalArgumentException (pointer index out of range); that touch
 * is then simply not intercepted. While locked, swiping between pages is off.
 */
public class HackyViewPager extends ViewPager {

    private boolean mIsLocked;

    public HackyViewPager(Context context) {
        super(context);
        mIsLocked = false;
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIsLocked = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While locked nothing is intercepted, so the child page gets every gesture.
        if (mIsLocked) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Swallowing the exception costs only this one interception; the child still gets the
            // event.
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While locked the pager refuses the touch, so no swipe between pages starts.
        return !mIsLocked && super.onTouchEvent(event);
    }

    public boolean isLocked() {
        return mIsLocked;
    }

    public void setLocked(boolean isLocked) {
        mIsLocked = isLocked;
    }
}
