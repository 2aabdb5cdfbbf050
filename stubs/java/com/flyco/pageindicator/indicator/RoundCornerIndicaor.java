// Stand-in for FlycoPageIndicator (com.flyco.pageindicator.indicator.RoundCornerIndicaor, the
// library's spelling): a row of rounded bars, one per page of its ViewPager, the current one
// highlighted and sliding along as the pager scrolls.
package com.flyco.pageindicator.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class RoundCornerIndicaor extends View implements ViewPager.OnPageChangeListener {

    private static final int SELECT_COLOR = Color.parseColor("#ffffff");
    private static final int UNSELECT_COLOR = Color.parseColor("#88ffffff");

    private final int mItemWidth;
    private final int mItemHeight;
    private final int mItemGap;
    private final float mCornerRadius;
    private final Paint mUnselectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    private ViewPager mViewPager;
    private int mCurrentItem;
    private float mPositionOffset;

    public RoundCornerIndicaor(Context context) {
        this(context, null);
    }

    /**
     * Bar width, height, gap, corner radius and colours are fixed here, and the attribute set is
     * only passed to View. The library's indicator reads these from its XML attributes instead.
     */
    public RoundCornerIndicaor(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mItemWidth = (int) (12 * density);
        mItemHeight = (int) (4 * density);
        mItemGap = (int) (6 * density);
        mCornerRadius = 2 * density;
        mUnselectPaint.setColor(UNSELECT_COLOR);
        mSelectPaint.setColor(SELECT_COLOR);
    }

    /**
     * The pager's adapter must be set first; the number of bars follows the adapter's count.
     */
    public void setViewPager(ViewPager vp) {
        if (vp == null || vp.getAdapter() == null) {
            throw new IllegalStateException("ViewPager or ViewPager adapter can not be NULL !");
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = vp;
        mViewPager.addOnPageChangeListener(this);
        mCurrentItem = vp.getCurrentItem();
        mPositionOffset = 0;
        requestLayout();
        invalidate();
    }

    private int getCount() {
        if (mViewPager == null) {
            return 0;
        }
        PagerAdapter adapter = mViewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentItem = position;
        mPositionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        int width = getPaddingLeft() + getPaddingRight()
                + (count > 0 ? count * mItemWidth + (count - 1) * mItemGap : 0);
        int height = getPaddingTop() + getPaddingBottom() + mItemHeight;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        if (count <= 0) {
            return;
        }
        int contentWidth = count * mItemWidth + (count - 1) * mItemGap;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - mItemHeight) / 2f;
        for (int i = 0; i < count; i++) {
            float x = left + i * (mItemWidth + mItemGap);
            mRect.set(x, top, x + mItemWidth, top + mItemHeight);
            canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mUnselectPaint);
        }
        float x = left + (mCurrentItem % count + mPositionOffset) * (mItemWidth + mItemGap);
        mRect.set(x, top, x + mItemWidth, top + mItemHeight);
        canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mSelectPaint);
    }
}
