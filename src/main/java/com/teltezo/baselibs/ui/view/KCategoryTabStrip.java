/*
 * Horizontally scrolling tab row bound to a ViewPager. setViewPager registers a page listener, and
 * notifyDataSetChanged rebuilds one TextView per adapter page inside a horizontal LinearLayout.
 * While the pager scrolls, onPageScrolled records the current position and fractional offset,
 * keeps the matching tab centred and redraws; onDraw then slides an underline between the current
 * and next tab. onPageSelected recolours the tabs, and when scrolling settles the position is
 * resynchronised with the pager's current item. setViewPager, with an adapter set, must come
 * before any call to notifyDataSetChanged.
 */
package com.teltezo.baselibs.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltezo.baselibs.R;

/**
 * 可横向滚动的分类标签条：标签取自 ViewPager 适配器的页标题，当前页标签高亮并画下划线，点击标签切换页面
 */
public class KCategoryTabStrip extends HorizontalScrollView {

    /**
     * Sole child of the scroll view. It holds only TextViews created by addTab, which is what the
     * casts in updateTabStyles rely on.
     */
    private LinearLayout mTabsContainer;
    private ViewPager mViewPager;
    private final PageListener mPageListener = new PageListener();

    /**
     * Page whose tab the underline starts from, plus the 0..1 fraction of the way to the next
     * page; both are fed by onPageScrolled.
     */
    private int mCurrentPosition;
    private float mCurrentPositionOffset;

    private int mTabPadding;
    private int mIndicatorHeight;
    private int mTextSize;
    private int mTextColor;
    private int mSelectedTextColor;
    private final Paint mIndicatorPaint = new Paint();

    public KCategoryTabStrip(Context context) {
        this(context, null);
    }

    public KCategoryTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KCategoryTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // fillViewport stretches the container to the strip's width when the tabs are narrower.
        // setWillNotDraw(false) is needed because a ViewGroup otherwise skips onDraw, and the
        // underline would never appear.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);

        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        mTabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mTabsContainer);

        mTabPadding = dp(12);
        mIndicatorHeight = dp(2);
        // The size is kept in pixels and applied with COMPLEX_UNIT_PX in addTab so it is not
        // scaled a second time.
        mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
        mTextColor = ContextCompat.getColor(context, R.color.teltezo_tab_strip_text);
        mSelectedTextColor = ContextCompat.getColor(context, R.color.teltezo_tab_strip_text_selected);
        mIndicatorPaint.setAntiAlias(true);
        mIndicatorPaint.setStyle(Paint.Style.FILL);
        // The underline uses the same colour as the selected text.
        mIndicatorPaint.setColor(mSelectedTextColor);
    }

    /**
     * Truncates rather than rounds, e.g. 2dp at density 2.75 gives 5.5, which becomes 5px.
     */
    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * 绑定 ViewPager，ViewPager 需已设置适配器
     */
    public void setViewPager(ViewPager pager) {
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // Detaches the listener from a previously bound pager so the old pager cannot keep driving
        // this strip.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mViewPager = pager;
        mViewPager.addOnPageChangeListener(mPageListener);
        notifyDataSetChanged();
    }

    /**
     * 按适配器当前的页重新生成标签
     */
    public void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A null page title becomes an empty tab so tab indices still line up with page
            // indices.
            addTab(i, title == null ? "" : title);
        }
        mCurrentPosition = mViewPager.getCurrentItem();
        mCurrentPositionOffset = 0f;
        updateTabStyles();
        // Scrolling is posted because the freshly added tabs have no position or width until the
        // next layout pass.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToChild(mCurrentPosition, 0);
            }
        });
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setPadding(mTabPadding, 0, mTabPadding, 0);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each listener captures its own index. Tapping switches the pager, whose
                // callbacks then move the underline and update the colours.
                mViewPager.setCurrentItem(position);
            }
        });
        mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            // Compares against the pager's current item, not mCurrentPosition, which during a drag
            // points at the page left of the gesture.
            boolean selected = i == mViewPager.getCurrentItem();
            tab.setSelected(selected);
            tab.setTextColor(selected ? mSelectedTextColor : mTextColor);
        }
    }

    /**
     * 滚动使当前标签居中
     */
    private void scrollToChild(int position, float offset) {
        if (position < 0 || position >= mTabsContainer.getChildCount()) {
            return;
        }
        View child = mTabsContainer.getChildAt(position);
        // Centering example: a 100px tab at left 300 with offset 0, in a 400px strip, gives
        // scrollX 300 - (400 - 100) / 2 = 150. A negative result near the start is clamped to 0,
        // and the offset moves the target by that fraction of a tab width.
        int left = child.getLeft() + (int) (offset * child.getWidth());
        int scrollX = left - (getWidth() - child.getWidth()) / 2;
        scrollTo(Math.max(0, scrollX), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mTabsContainer.getChildCount();
        // Skips drawing in the layout editor, when there are no tabs, or when the position is
        // stale after the tab count shrank.
        if (isInEditMode() || count == 0 || mCurrentPosition >= count) {
            return;
        }
        View current = mTabsContainer.getChildAt(mCurrentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        // 滑动过程中下划线在当前页和下一页之间按偏移插值
        if (mCurrentPositionOffset > 0f && mCurrentPosition < count - 1) {
            View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
            // Linear blend between the two tabs, e.g. offset 0.25 with current left 0 and next
            // left 200 gives left 50.
            left = mCurrentPositionOffset * next.getLeft() + (1f - mCurrentPositionOffset) * left;
            right = mCurrentPositionOffset * next.getRight() + (1f - mCurrentPositionOffset) * right;
        }
        int height = getHeight();
        // The underline is inset by the tab padding on both sides so it spans the text area, and
        // it fills the bottom mIndicatorHeight pixels.
        canvas.drawRect(left + mTabPadding, height - mIndicatorHeight, right - mTabPadding, height, mIndicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            scrollToChild(position, positionOffset);
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            updateTabStyles();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling goes idle, the offset is zeroed and the position is taken from the
            // pager. This lands the underline exactly on the selected tab even if the last scroll
            // callback left a fraction.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                mCurrentPosition = mViewPager.getCurrentItem();
                mCurrentPositionOffset = 0f;
                scrollToChild(mCurrentPosition, 0);
                invalidate();
            }
        }
    }
}
