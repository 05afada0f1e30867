/*
 * Stand-in for Android-SpinKit's ThreeBounce (com.github.ybq.android.spinkit.style), which no
 * registry serves: an indeterminate drawable of three dots in one colour that grow and shrink one
 * after the other while it runs (a ProgressBar starts it, as it does any Animatable).
 */
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public class ThreeBounce extends Drawable implements Animatable {

    private static final long DURATION_MS = 1400;
    // Each dot starts this much later than the one before it.
    private static final long DELAY_MS = 160;
    private static final long FRAME_MS = 16;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mRunning = false;
    private long mStartTime;

    private final Runnable mNextFrame = new Runnable() {
        @Override
        public void run() {
            invalidateSelf();
            if (mRunning)
                scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
        }
    };

    public ThreeBounce() {
        mPaint.setColor(Color.WHITE);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float diameter = Math.min(bounds.width() / 3f, bounds.height());
        float left = bounds.exactCenterX() - diameter * 1.5f;
        float centerY = bounds.exactCenterY();
        long elapsed = mRunning ? SystemClock.uptimeMillis() - mStartTime : 0;
        for (int i = 0; i < 3; i++) {
            float radius = diameter / 2f * scale(elapsed - i * DELAY_MS);
            canvas.drawCircle(left + diameter * (i + 0.5f), centerY, radius, mPaint);
        }
    }

    /** 0 at the start of a cycle, 1 at 40 %, back to 0 at 80 % and resting there until 100 %. */
    private static float scale(long time) {
        float t = (float) (((time % DURATION_MS) + DURATION_MS) % DURATION_MS) / DURATION_MS;
        if (t < 0.4f)
            return t / 0.4f;
        if (t < 0.8f)
            return (0.8f - t) / 0.4f;
        return 0f;
    }

    @Override
    public void start() {
        if (mRunning)
            return;
        mRunning = true;
        mStartTime = SystemClock.uptimeMillis();
        scheduleSelf(mNextFrame, mStartTime + FRAME_MS);
    }

    @Override
    public void stop() {
        mRunning = false;
        unscheduleSelf(mNextFrame);
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
