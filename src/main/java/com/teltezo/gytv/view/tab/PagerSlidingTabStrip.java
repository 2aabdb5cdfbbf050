/*
 * Shows one text tab per ViewPager page in a horizontally scrolling LinearLayout and draws an
 * indicator under the current page. setViewPager registers the inner PageListener and builds the
 * tabs through notifyDataSetChanged. A one-shot layout listener then syncs positions and scroll
 * once tab bounds are known. While paging, PageListener stores the page position and fractional
 * offset, scrolls the strip to follow and invalidates, so onDraw can slide the indicator between
 * two tabs; selecting a page recolours the tab texts. Every page event is then passed on to
 * delegatePageListener, and a tab click moves the pager and then calls tabInterce.
 */
package com.teltezo.gytv.view.tab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 与 ViewPager 联动的标签栏：标签文字取自 PagerAdapter.getPageTitle，
 * 当前页下方画指示条（或指示图片），点击标签切换页面并回调 ExProgramTabInterce。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * 标签点击回调
     */
    public interface ExProgramTabInterce {
        /**
         * Receives the index of the clicked tab, called after the pager has been asked to show
         * that page.
         */
        void onClickItem(int postion);
    }

    /**
     * Tabs keep their text width; the same params instance is handed to every tab built while
     * shouldExpand is false.
     */
    private LinearLayout.LayoutParams defaultTabLayoutParams;
    /**
     * Zero width with weight 1 splits the container width equally among the tabs, and the
     * container fills the viewport because setFillViewport is on.
     */
    private LinearLayout.LayoutParams expandedTabLayoutParams;

    /**
     * The one listener attached to the pager in setViewPager; it drives strip scrolling, redraws
     * and text colours.
     */
    private final PageListener pageListener = new PageListener();
    /**
     * Receives each page event after the strip has handled it.
     */
    public OnPageChangeListener delegatePageListener;
    private ExProgramTabInterce tabInterce;

    private LinearLayout tabsContainer;
    private ViewPager pager;

    /**
     * Set from the adapter count in notifyDataSetChanged; the loops here use it instead of the
     * container's child count.
     */
    private int tabCount;
    /**
     * Page at the left of the scroll position as reported by onPageScrolled; together with
     * currentPositionOffset (from 0 up to below 1) it places the indicator between this tab and
     * the next.
     */
    private int currentPosition = 0;
    /**
     * Page whose tab text uses selectedTabTextColor; it changes only on onPageSelected or after a
     * rebuild, so it can differ from currentPosition during a drag.
     */
    private int selectedPosition = 0;
    private float currentPositionOffset = 0f;

    private Paint rectPaint;
    private Paint dividerPaint;

    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private Bitmap indicatorBitmap;

    private boolean shouldExpand = false;

    /**
     * These sizes are in dp (text size in sp) and are turned into pixels in the constructor; the
     * setters further down take pixels directly.
     */
    private int scrollOffset = 52;
    private int indicatorHeight = 8;
    private int underlineHeight = 2;
    private int dividerPadding = 12;
    private int tabPadding = 24;
    private int dividerWidth = 1;

    private int tabTextSize = 12;
    private int tabTextColor = 0xFF666666;
    private int selectedTabTextColor = 0xFF666666;

    /**
     * Last target passed to scrollTo, so repeated equal targets during paging skip the call.
     */
    private int lastScrollX = 0;

    private int tabBackgroundColor = 0x00000000;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Fill viewport stretches the tab container to at least the strip width;
        // setWillNotDraw(false) is needed because a ViewGroup skips onDraw by default, and the
        // indicator is drawn there.
        setFillViewport(true);
        setWillNotDraw(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Example: 52 dp at density 2.0 gives 104 px; the int cast drops any fraction.
        scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, dm);
        underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, underlineHeight, dm);
        dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerPadding, dm);
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPadding, dm);
        dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerWidth, dm);
        tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, tabTextSize, dm);

        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Style.FILL);

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(dividerWidth);

        defaultTabLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        expandedTabLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // The pager must already have its adapter; note the field is assigned before this check
        // runs.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    public void setTabInterce(ExProgramTabInterce tabInterce) {
        this.tabInterce = tabInterce;
    }

    /**
     * 按 PagerAdapter 重新生成标签
     */
    public void notifyDataSetChanged() {
        // Rebuilds every tab from scratch, so it needs the pager set by setViewPager; a null page
        // title becomes an empty label.
        tabsContainer.removeAllViews();
        tabCount = pager.getAdapter().getCount();
        for (int i = 0; i < tabCount; i++) {
            CharSequence title = pager.getAdapter().getPageTitle(i);
            addTextTab(i, title == null ? "" : title.toString());
        }
        updateTabStyles();

        // Tab bounds are zero until layout, so syncing to the pager's page and scrolling wait for
        // the next global layout; the listener removes itself, so it runs once per rebuild.
        getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                currentPosition = pager.getCurrentItem();
                selectedPosition = currentPosition;
                updateTabStyles();
                scrollToChild(currentPosition, 0);
            }
        });
    }

    private void addTextTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the pager, then notifies tabInterce with the same index.
                pager.setCurrentItem(position);
                if (tabInterce != null) {
                    tabInterce.onClickItem(position);
                }
            }
        });
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        // Layout params are picked when the tab is created, which is why changing shouldExpand
        // rebuilds the tabs; position doubles as the child index.
        tabsContainer.addView(tab, position, shouldExpand ? expandedTabLayoutParams : defaultTabLayoutParams);
    }

    /**
     * Reapplies background, pixel text size and colour to the first tabCount children; only the
     * child at selectedPosition gets selectedTabTextColor, and a child that is not a TextView only
     * gets the background.
     */
    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            View v = tabsContainer.getChildAt(i);
            v.setBackgroundColor(tabBackgroundColor);
            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
                tab.setTextColor(i == selectedPosition ? selectedTabTextColor : tabTextColor);
            }
        }
    }

    /**
     * Scrolls so the point offset pixels into the tab at position sits scrollOffset from the left
     * edge, except for the first tab with no offset, which scrolls to 0. Example: tab left 300,
     * offset 50, scrollOffset 104 gives scrollX 246.
     */
    private void scrollToChild(int position, int offset) {
        if (tabCount == 0) {
            return;
        }
        View child = tabsContainer.getChildAt(position);
        if (child == null) {
            return;
        }
        int newScrollX = child.getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn in the layout editor or when there are no tabs.
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        final int height = getHeight();

        // 当前标签下的指示条，滑动时在两个标签间插值
        View currentTab = tabsContainer.getChildAt(currentPosition);
        if (currentTab == null) {
            return;
        }
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Linear blend toward the next tab while dragging. Example: offset 0.25, current tab
        // spanning 0 to 200, next tab 200 to 350 gives an indicator from 50 to 237.5.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            final float nextTabLeft = nextTab.getLeft();
            final float nextTabRight = nextTab.getRight();
            lineLeft = (currentPositionOffset * nextTabLeft + (1f - currentPositionOffset) * lineLeft);
            lineRight = (currentPositionOffset * nextTabRight + (1f - currentPositionOffset) * lineRight);
        }

        // A bitmap indicator keeps its own width, centred under the blended span, with its height
        // capped at indicatorHeight; the null source rect scales the whole bitmap into dst.
        if (indicatorBitmap != null) {
            int bw = indicatorBitmap.getWidth();
            int bh = Math.min(indicatorBitmap.getHeight(), indicatorHeight);
            float center = (lineLeft + lineRight) / 2f;
            Rect dst = new Rect((int) (center - bw / 2f), height - bh, (int) (center + bw / 2f), height);
            canvas.drawBitmap(indicatorBitmap, null, dst, rectPaint);
        } else {
            rectPaint.setColor(indicatorColor);
            canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
        }

        // The underline spans the whole tab container, including tabs scrolled out of view.
        rectPaint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        dividerPaint.setColor(dividerColor);
        // One divider at the right edge of each tab except the last, inset by dividerPadding from
        // top and bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }

    private class PageListener implements OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page at the left of the viewport and positionOffset the fraction
            // scrolled toward the next page.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            View child = tabsContainer.getChildAt(position);
            if (child != null) {
                // Converts that fraction into pixels of this tab's width, so the strip scrolls in
                // step with the pager.
                scrollToChild(position, (int) (positionOffset * child.getWidth()));
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When paging settles, snap the strip to the pager's current tab with no offset.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Text colours change only here, on selection, not while dragging.
            selectedPosition = position;
            updateTabStyles();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }

    /**
     * Pixels, unlike the dp default converted in the constructor.
     */
    public void setIndicatorHeight(int indicatorLineHeightPx) {
        this.indicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    public void setIndicatorBitMapResource(Bitmap bitmap) {
        this.indicatorBitmap = bitmap;
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        this.underlineHeight = underlineHeightPx;
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    /**
     * Applied by rebuilding the tabs if a pager is set; otherwise it takes effect on the next
     * setViewPager.
     */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        if (pager != null) {
            notifyDataSetChanged();
        }
    }

    /**
     * Size in pixels; updateTabStyles applies it with COMPLEX_UNIT_PX.
     */
    public void setTextSize(int textSizePx) {
        this.tabTextSize = textSizePx;
        updateTabStyles();
    }

    public void setTextColor(int textColor) {
        this.tabTextColor = textColor;
        updateTabStyles();
    }

    public void setSelectedTextColor(int textColor) {
        this.selectedTabTextColor = textColor;
        updateTabStyles();
    }

    public void setTabBackground(int color) {
        this.tabBackgroundColor = color;
        updateTabStyles();
    }
}
