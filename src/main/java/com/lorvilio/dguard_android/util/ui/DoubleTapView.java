/*
 * An image view that passes every touch event to a gesture detector. By default the detector's
 * listener claims down and double-tap events, and callers can swap in their own listener.
 */
package com.lorvilio.dguard_android.util.ui;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class DoubleTapView extends ImageView {

    private GestureDetectorCompat mDetector;

    // constructor
    public DoubleTapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDetector = new GestureDetectorCompat(context, new MyGestureListener());
    }

    public void setGestureListener(GestureDetector.SimpleOnGestureListener gestureListener ){
        // This replaces the whole detector, so the default listener no longer receives events.
        mDetector = new GestureDetectorCompat(getContext(), gestureListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        return mDetector.onTouchEvent(event);
    }

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true here makes onTouchEvent return true for the down event, so the view
            // keeps getting the rest of the gesture and double taps can be detected.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            return true;
        }
    }
}
