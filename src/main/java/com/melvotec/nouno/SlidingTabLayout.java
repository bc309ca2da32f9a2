/*
 * Given a ViewPager, builds one equal-width text tab per adapter page, keeps the tabs' selected
 * state in step with the pager through a page-change listener, and draws a coloured bar under the
 * current tab after the children are drawn. setViewPager needs the pager's adapter already set.
 * The colorizer may come before or after it, because drawing skips the bar until both the pager
 * and the colorizer exist.
 */
package com.melvotec.nouno;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip over a ViewPager: one tab per page, titled with the adapter's page title. Tapping a
 * tab shows its page, and the current tab is selected and underlined in its indicator colour.
 */
public class SlidingTabLayout extends LinearLayout {
    /**
     * Supplies the underline colour for a page position and is asked again on every draw.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private ViewPager viewPager;
    private TabColorizer tabColorizer;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Bar thickness is 3 dp in pixels. On a density-2 screen that is 6 px, and the int cast
        // drops fractions, so density 1.5 gives 4.5, stored as 4.
        indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        this.tabColorizer = tabColorizer;
        // Redraws so the new colour shows at once rather than on the next page change.
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Clearing first means a repeat call rebuilds the tabs rather than adding a second set
        // after the first.
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy per pass, so each tab's click opens its own page and not the loop's
            // last value.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlidingTabLayout.this.viewPager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 splits the strip evenly. With two pages, each tab gets half
            // the width.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Marks the current page's tab right away, because the listener only reports later page
        // changes.
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // Exactly one tab is selected when position is in range. An out-of-range position
            // leaves none selected.
            getChildAt(i).setSelected(i == position);
        }
        // Invalidates so dispatchDraw moves the underline to the new tab.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first so the bar is painted over them.
        super.dispatchDraw(canvas);
        if (viewPager == null || tabColorizer == null) {
            return;
        }
        int position = viewPager.getCurrentItem();
        // Tab index equals page index because setViewPager adds tabs in adapter order. getChildAt
        // gives null when there is no tab at that index, and then no bar is drawn.
        View tab = getChildAt(position);
        if (tab != null) {
            indicatorPaint.setColor(tabColorizer.getIndicatorColor(position));
            // The bar spans the tab's left-to-right extent and the bottom indicatorHeight pixels
            // of the whole strip.
            canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(),
                    indicatorPaint);
        }
    }
}
