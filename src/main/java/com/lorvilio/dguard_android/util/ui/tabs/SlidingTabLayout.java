/*
 * Builds a horizontally scrolling row of tab labels from a ViewPager's adapter and keeps that row
 * in step with the pager. setViewPager registers one shared listener and fills the inner TabStrip
 * with a TextView per page. A tap on a tab calls setCurrentItem on the pager. Pager callbacks pass
 * the position and fractional offset to TabStrip, which redraws the indicator, and to scrollToTab,
 * which scrolls the outer view. TabStrip holds the selected position and offset and reads them
 * only in onDraw, so every change goes through onViewPagerPageChanged, which calls invalidate.
 */
package com.lorvilio.dguard_android.util.ui.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Strip of tabs bound to a ViewPager: one tab per page title, a tap selects that page, and an
 * indicator line under the tabs follows the pager while it scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Left margin, in dp, kept before the selected tab when scrolling, so 24 dp of whatever lies
     * left of it stays in view.
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_VIEW_PADDING_DIPS = 16;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 12;

    /**
     * Converted to pixels once. On a screen with density 2.0, 24 dp gives 48 px, and the int cast
     * truncates any fraction.
     */
    private final int mTitleOffset;
    private final TabStrip mTabStrip;
    /**
     * One listener instance for the whole life of the view, so setViewPager can remove exactly the
     * one it added to the previous pager.
     */
    private final ViewPager.OnPageChangeListener mPageChangeListener = new InternalViewPagerListener();

    private ViewPager mViewPager;
    /**
     * Read only through tabLayoutParams, which runs when tabs are created or when
     * setDistributeEvenly resets them.
     */
    private boolean mDistributeEvenly;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets evenly distributed tabs stretch over the whole width.
        setFillViewport(true);
        mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        mTabStrip = new TabStrip(context);
        // The strip is this scroll view's single child, so tabs are added to it and not to this
        // view.
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Colours of the indicator, one per tab position, repeating when there are fewer colours than
     * tabs.
     */
    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.setSelectedIndicatorColors(colors);
    }

    /** When true, the tabs share the width equally; also applies to tabs already shown. */
    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            // Each tab gets its own new params object from tabLayoutParams, and setLayoutParams
            // also requests a new layout.
            mTabStrip.getChildAt(i).setLayoutParams(tabLayoutParams());
        }
    }

    /**
     * Binds the strip to the pager and builds one tab per page of its current adapter. Calling it
     * again (say after a new adapter) rebuilds the tabs; the previous pager is let go.
     */
    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        // The old tabs are cleared even when viewPager is null, which leaves an empty strip.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mPageChangeListener);
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter == null) {
            // A pager without an adapter gets no tabs, but the listener stays registered, so its
            // callbacks meet the bounds checks against an empty strip.
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy of i, so that each click listener captures its own index.
            final int position = i;
            TextView tabView = createTabView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            // A null title becomes an empty label, which keeps one tab per page so that tab
            // indices match page indices.
            tabView.setText(title != null ? title : "");
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tabView, tabLayoutParams());
        }
        // Places the indicator on the current page at once. Scrolling to that tab waits for
        // onAttachedToWindow or a pager callback.
        mTabStrip.onViewPagerPageChanged(mViewPager.getCurrentItem(), 0f);
    }

    private LinearLayout.LayoutParams tabLayoutParams() {
        // In even mode a width of 0 with weight 1 makes LinearLayout split the width equally.
        // Otherwise each tab is as wide as its text plus padding.
        return mDistributeEvenly
                ? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    private TextView createTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setAllCaps(true);
        TypedValue outValue = new TypedValue();
        // Resolves the theme's selectable background so tabs show touch feedback; resourceId then
        // names the resolved drawable.
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        textView.setBackgroundResource(outValue.resourceId);
        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mViewPager != null) {
            // On each attach, scrolls back to the pager's current page.
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    /** Scrolls so the tab at tabIndex (plus positionOffset pixels) sits near the left edge. */
    private void scrollToTab(int tabIndex, int positionOffset) {
        if (tabIndex < 0 || tabIndex >= mTabStrip.getChildCount()) {
            return;
        }
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        // Worked example: a tab at left 300 px with offset 50 px and mTitleOffset 48 gives
        // scrollTo(302).
        int targetScrollX = selectedChild.getLeft() + positionOffset;
        // The first tab with no offset skips the subtraction, so it scrolls to 0 rather than -48.
        if (tabIndex > 0 || positionOffset > 0) {
            targetScrollX -= mTitleOffset;
        }
        // HorizontalScrollView clamps x to its scroll range, so a target past either end stops at
        // the edge.
        scrollTo(targetScrollX, 0);
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * The last state from onPageScrollStateChanged, which lets onPageSelected tell a drag
         * apart from a programmatic change.
         */
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Ignores any position that has no tab, such as a page added to the adapter after
            // setViewPager.
            if (position < 0 || position >= mTabStrip.getChildCount()) {
                return;
            }
            mTabStrip.onViewPagerPageChanged(position, positionOffset);
            View selectedTitle = mTabStrip.getChildAt(position);
            // Turns the page fraction into pixels of the current tab. An offset of 0.5 on a 200 px
            // tab gives 100 px, so the scroll moves halfway towards the next tab.
            int extraOffset = (int) (positionOffset * selectedTitle.getWidth());
            scrollToTab(position, extraOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            // A selection without a drag (a tab tap or setCurrentItem) moves the indicator at once.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
        }
    }

    /** The row of tabs; draws the indicator under the selected tab, sliding towards the next. */
    private static class TabStrip extends LinearLayout {
        private static final int INDICATOR_THICKNESS_DIPS = 3;
        private static final int DEFAULT_INDICATOR_COLOR = 0xFF33B5E5;

        private final int mIndicatorThickness;
        private final Paint mIndicatorPaint = new Paint();
        private int[] mIndicatorColors = {DEFAULT_INDICATOR_COLOR};
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // ViewGroups skip onDraw by default, and this call lets the indicator be drawn.
            setWillNotDraw(false);
            mIndicatorThickness = (int) (INDICATOR_THICKNESS_DIPS * getResources().getDisplayMetrics().density);
        }

        void setSelectedIndicatorColors(int... colors) {
            // The array is kept as given. It must hold at least one colour, because colorAt takes
            // a modulo by its length.
            mIndicatorColors = colors;
            invalidate();
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int childCount = getChildCount();
            // Skips drawing when there are no tabs or the stored selection points past the last
            // tab.
            if (childCount == 0 || mSelectedPosition >= childCount) {
                return;
            }
            View selectedTitle = getChildAt(mSelectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = colorAt(mSelectedPosition);
            if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
                // Slides from this tab to the next as the pager moves.
                View nextTitle = getChildAt(mSelectedPosition + 1);
                // Linear blend of the two edges. With a left of 0, the next tab's left at 200 and
                // an offset of 0.25, the result is 50.
                left = (int) (mSelectionOffset * nextTitle.getLeft() + (1f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * nextTitle.getRight() + (1f - mSelectionOffset) * right);
            }
            mIndicatorPaint.setColor(color);
            int height = getHeight();
            // A bar mIndicatorThickness pixels tall along the strip's bottom edge.
            canvas.drawRect(left, height - mIndicatorThickness, right, height, mIndicatorPaint);
        }

        private int colorAt(int position) {
            // With three colours, tab 4 uses index 1.
            return mIndicatorColors[position % mIndicatorColors.length];
        }
    }
}
