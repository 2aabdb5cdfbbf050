/*
 * Draws a vertical picker whose rows come from an ExWheelViewAdapter, with the current item framed
 * between two lines. Each onDraw rebuilds an unattached vertical LinearLayout of item views around
 * the current index, lays it out by hand and draws it shifted by mScrollingOffset. Drags feed
 * pixel deltas into doScroll, which turns whole-row distances into changes of the current item and
 * keeps the remainder as the offset. On release a Scroller fling or a justify animation runs, and
 * computeScroll keeps feeding its deltas into doScroll until finishScrolling reports the end.
 * Adapter changes reach invalidateItems through a DataSetObserver, dropping the cached layout and
 * item height.
 */
package com.teltezo.gytv.view.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.teltezo.gytv.view.wheel.adapter.ExWheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * Vertical wheel: shows visibleItems items of its ExWheelViewAdapter around the current one,
 * which sits in the middle between two lines. Dragging and flinging scroll the items; when the
 * scroll stops the nearest item is brought to the middle. A label can be drawn beside the middle
 * item, at the left or right edge.
 */
public class ExAbstractWheel extends View {

    private static final int DEF_VISIBLE_ITEMS = 5;
    /**
     * Length in milliseconds of the justify animation that snaps the nearest item into the middle.
     */
    private static final int SCROLL_DURATION = 400;

    /**
     * setCurrentItem and doScroll keep this within 0 to count minus 1, wrapping in cyclic mode and
     * clamping otherwise.
     */
    private int mCurrentItemIdx = 0;
    /**
     * Fixed at five rows; the preferred height and the fallback item height both derive from it.
     */
    private final int mVisibleItems = DEF_VISIBLE_ITEMS;
    /**
     * When true, indices wrap modulo the item count and there is no stop at the first or last
     * item.
     */
    private boolean mIsCyclic;
    private ExWheelViewAdapter mViewAdapter;

    /**
     * Cached height of adapter item 0; 0 means not measured yet, and invalidateItems resets it.
     */
    private int mItemHeight = 0;
    /** Pixels the items are moved down from the rest position of the current item */
    private int mScrollingOffset;
    /**
     * True between the start and end notifications, so one scroll reports its start only once.
     */
    private boolean mIsScrollingPerformed;

    private LinearLayout mItemsLayout;
    /**
     * Adapter index of the first row in mItemsLayout; it can be negative or past the count, and
     * onDraw uses it to line the current row up with the middle.
     */
    private int mFirstItemIdx;

    private String mLabel;
    private boolean mLabelLeft;
    private Paint mLabelPaint;
    private Paint mLinePaint;

    private Scroller mScroller;
    /**
     * Previous Scroller Y, so computeScroll passes only the change since the last frame to
     * doScroll.
     */
    private int mLastScrollY;
    /**
     * True while the snap animation runs, telling computeScroll whether a finished animation was a
     * fling (then justify) or the snap (then finish).
     */
    private boolean mJustifying;
    private VelocityTracker mVelocityTracker;
    private float mLastTouchY;
    /**
     * Y of the touch down, compared on release to tell a tap from a drag.
     */
    private float mDownY;
    private int mTouchSlop;
    private int mMinFlingVelocity;

    private List<ExOnWheelChangedListener> changingListeners = new LinkedList<ExOnWheelChangedListener>();
    private List<ExOnWheelScrollListener> scrollingListeners = new LinkedList<ExOnWheelScrollListener>();
    private List<ExOnWheelClickedListener> clickingListeners = new LinkedList<ExOnWheelClickedListener>();

    /**
     * Any adapter change, whether data changed or invalidated, discards the built rows and the
     * cached item height.
     */
    private DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateItems();
        }

        @Override
        public void onInvalidated() {
            invalidateItems();
        }
    };

    public ExAbstractWheel(Context context) {
        super(context);
        init(context);
    }

    public ExAbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExAbstractWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();

        mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLabelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics()));
        mLabelPaint.setColor(0xFF585858);

        mLinePaint = new Paint();
        mLinePaint.setColor(0x33000000);
        mLinePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                context.getResources().getDisplayMetrics()));
    }

    public void setViewAdapter(ExWheelViewAdapter viewAdapter) {
        if (mViewAdapter != null) {
            // The old adapter is unregistered first, so its later changes no longer reach this
            // wheel.
            mViewAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mViewAdapter = viewAdapter;
        if (mViewAdapter != null) {
            mViewAdapter.registerDataSetObserver(mDataObserver);
        }
        invalidateItems();
    }

    public void setCyclic(boolean isCyclic) {
        mIsCyclic = isCyclic;
        invalidateItems();
    }

    /**
     * Sets the label drawn beside the middle item.
     *
     * @param label the label text
     * @param loc   "left" to draw it at the left edge, otherwise at the right edge
     */
    public void setLabelLoc(String label, String loc) {
        mLabel = label;
        // Only the exact string "left" puts the label on the left; null or anything else puts it
        // on the right.
        mLabelLeft = "left".equals(loc);
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItemIdx;
    }

    public void setCurrentItem(int index) {
        // Ignored while there are no items.
        if (mViewAdapter == null || mViewAdapter.getItemsCount() == 0) {
            return;
        }
        int itemCount = mViewAdapter.getItemsCount();
        // Cyclic mode wraps out-of-range values, for example with 10 items -3 becomes 7 and 23
        // becomes 3; otherwise an out-of-range index is ignored.
        if (index < 0 || index >= itemCount) {
            if (mIsCyclic) {
                while (index < 0) {
                    index += itemCount;
                }
                index %= itemCount;
            } else {
                return;
            }
        }
        // The same index notifies nobody and leaves any scroll offset as it is.
        if (index == mCurrentItemIdx) {
            return;
        }
        // The new item is drawn exactly in the middle, with no offset left over.
        mScrollingOffset = 0;
        int old = mCurrentItemIdx;
        mCurrentItemIdx = index;
        notifyChangingListeners(old, mCurrentItemIdx);
        invalidate();
    }

    public void addChangingListener(ExOnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(ExOnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(ExOnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (ExOnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    protected void notifyScrollingListenersAboutStart() {
        for (ExOnWheelScrollListener listener : scrollingListeners) {
            listener.onScrollingStarted(this);
        }
    }

    protected void notifyScrollingListenersAboutEnd() {
        for (ExOnWheelScrollListener listener : scrollingListeners) {
            listener.onScrollingFinished(this);
        }
    }

    protected void notifyClickListenersAboutClick(int item) {
        for (ExOnWheelClickedListener listener : clickingListeners) {
            listener.onItemClicked(this, item);
        }
    }

    private void invalidateItems() {
        // A null layout makes buildItems create a fresh one; a zero height makes getItemHeight
        // measure again.
        mItemsLayout = null;
        mItemHeight = 0;
        requestLayout();
        invalidate();
    }

    private boolean isValidItemIndex(int index) {
        // In cyclic mode every index counts as valid once the adapter has items.
        return mViewAdapter != null && mViewAdapter.getItemsCount() > 0
                && (mIsCyclic || (index >= 0 && index < mViewAdapter.getItemsCount()));
    }

    private View getItemView(int index) {
        if (mViewAdapter == null || mViewAdapter.getItemsCount() == 0) {
            return null;
        }
        int count = mViewAdapter.getItemsCount();
        if (!isValidItemIndex(index)) {
            // Indices outside the range in non-cyclic mode become empty rows, padding above the
            // first item and below the last.
            return mViewAdapter.getEmptyItem(null, mItemsLayout);
        }
        // Wraps into range, for example -2 with 5 items becomes 3; null is always passed as the
        // view to reuse.
        while (index < 0) {
            index += count;
        }
        index %= count;
        return mViewAdapter.getItem(index, null, mItemsLayout);
    }

    private int getItemHeight() {
        if (mItemHeight != 0) {
            return mItemHeight;
        }
        if (mViewAdapter != null && mViewAdapter.getItemsCount() > 0) {
            // Measures item 0 with no size limits and caches its height for all rows.
            View item = mViewAdapter.getItem(0, null, null);
            if (item != null) {
                item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                mItemHeight = item.getMeasuredHeight();
            }
        }
        if (mItemHeight <= 0) {
            // Without a usable measurement the height is split into mVisibleItems rows (not
            // cached), or 1 before the view has a height.
            return getHeight() > 0 ? getHeight() / mVisibleItems : 1;
        }
        return mItemHeight;
    }

    /**
     * Fills the items layout with the items visible around the current one.
     */
    private void buildItems(int width) {
        if (mItemsLayout == null) {
            mItemsLayout = new LinearLayout(getContext());
            mItemsLayout.setOrientation(LinearLayout.VERTICAL);
        }
        mItemsLayout.removeAllViews();
        int itemHeight = getItemHeight();
        // half is 5 / 2 + 1 = 3, so seven rows are built, one more above and below the five
        // visible so that rows scrolled part way in are filled. Example: current 4 builds indices
        // 1 to 7.
        int half = mVisibleItems / 2 + 1;
        mFirstItemIdx = mCurrentItemIdx - half;
        int last = mCurrentItemIdx + half;
        for (int i = mFirstItemIdx; i <= last; i++) {
            View view = getItemView(i);
            if (view == null) {
                // A blank placeholder keeps the row count and spacing when the adapter gives no
                // view.
                view = new View(getContext());
            }
            // addView throws for a view that still has a parent, so it is detached first.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            mItemsLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        }
        // The layout is never added as a child, so it is measured at the exact width and laid out
        // here by hand before onDraw draws it.
        mItemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mItemsLayout.layout(0, 0, width, mItemsLayout.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Preferred height is five item heights plus padding; EXACTLY replaces it and AT_MOST caps
        // it.
        int height = getItemHeight() * mVisibleItems + getPaddingTop() + getPaddingBottom();
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }
        int width = widthSize;
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            width = getSuggestedMinimumWidth();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewAdapter == null || mViewAdapter.getItemsCount() == 0) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        int itemHeight = getItemHeight();
        // Rows are rebuilt on every draw, so each frame asks the adapter for new item views.
        buildItems(width);

        // Example: height 250, item height 50 gives centerTop 100; with current 4 and first 1, top
        // is 100 - 150 + offset, so row 3 of the layout (index 4) lands at 100 when the offset is
        // 0.
        int centerTop = (height - itemHeight) / 2;
        int top = centerTop - (mCurrentItemIdx - mFirstItemIdx) * itemHeight + mScrollingOffset;
        canvas.save();
        canvas.clipRect(0, 0, width, height);
        canvas.translate(0, top);
        mItemsLayout.draw(canvas);
        canvas.restore();

        // The two lines frame the middle row.
        canvas.drawLine(0, centerTop, width, centerTop, mLinePaint);
        canvas.drawLine(0, centerTop + itemHeight, width, centerTop + itemHeight, mLinePaint);

        if (mLabel != null) {
            float textWidth = mLabelPaint.measureText(mLabel);
            Paint.FontMetrics fm = mLabelPaint.getFontMetrics();
            // The ascent is negative, so subtracting half of ascent plus descent centres the text
            // vertically on the view.
            float baseline = height / 2f - (fm.ascent + fm.descent) / 2f;
            float x = mLabelLeft ? getPaddingLeft() : width - getPaddingRight() - textWidth;
            canvas.drawText(mLabel, x, baseline, mLabelPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for a disabled or empty wheel means no further events of the gesture
        // arrive here.
        if (!isEnabled() || mViewAdapter == null || mViewAdapter.getItemsCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mLastTouchY = mDownY;
                // A new touch stops any fling or snap in progress, and the parent is kept from
                // intercepting the vertical drag.
                mScroller.forceFinished(true);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta is truncated to whole pixels, and mLastTouchY moves only when it is
                // non-zero, so small moves add up instead of being lost.
                int delta = (int) (event.getY() - mLastTouchY);
                if (delta != 0) {
                    startScrolling();
                    doScroll(delta);
                    mLastTouchY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap is an ACTION_UP that moved less than the touch slop. Its distance from the
                // centre is rounded to whole rows; example: item height 50, view height 250, tap
                // at y 210 gives distance 85, and (85 + 25) / 50 = 2, so current + 2 is reported.
                // A tap on the middle row gives 0 and reports nothing.
                if (Math.abs(event.getY() - mDownY) < mTouchSlop && event.getAction() == MotionEvent.ACTION_UP) {
                    int distance = (int) event.getY() - getHeight() / 2;
                    int itemHeight = getItemHeight();
                    int items = (distance + (distance > 0 ? itemHeight / 2 : -itemHeight / 2)) / itemHeight;
                    if (items != 0 && isValidItemIndex(mCurrentItemIdx + items)) {
                        notifyClickListenersAboutClick(mCurrentItemIdx + items);
                    }
                }
                // Velocity in pixels per second; above the platform minimum a fling starts,
                // otherwise the wheel snaps at once.
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocityY = (int) mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                if (Math.abs(velocityY) > mMinFlingVelocity) {
                    mLastScrollY = 0;
                    mJustifying = false;
                    // The fling starts from 0 with nearly unlimited bounds; computeScroll turns
                    // its positions into deltas, and the wheel's own limits are applied there.
                    mScroller.fling(0, 0, 0, velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
                    invalidate();
                } else {
                    justify();
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // Runs during drawing; each animation step hands its Y change to doScroll.
        if (mScroller.computeScrollOffset()) {
            int currY = mScroller.getCurrY();
            int delta = currY - mLastScrollY;
            mLastScrollY = currY;
            if (delta != 0) {
                doScroll(delta);
            }
            // In non-cyclic mode a fling pulled past the first or last item is stopped, and the
            // justify below brings it back.
            if (!mJustifying && !mIsCyclic && (mCurrentItemIdx == 0 && mScrollingOffset > 0
                    || mCurrentItemIdx == mViewAdapter.getItemsCount() - 1 && mScrollingOffset < 0)) {
                mScroller.forceFinished(true);
            }
            if (!mScroller.isFinished()) {
                invalidate();
                return;
            }
            if (!mJustifying) {
                // A finished fling is followed by the snap; a finished snap ends the scroll.
                justify();
            } else {
                finishScrolling();
            }
        }
    }

    /**
     * Brings the item nearest to the middle exactly into it.
     */
    private void justify() {
        // startScroll from 0 by -mScrollingOffset makes the deltas add up to exactly
        // -mScrollingOffset, bringing the offset to 0. Example: offset 20 animates -20 pixels over
        // 400 ms.
        if (mScrollingOffset != 0) {
            mJustifying = true;
            mLastScrollY = 0;
            mScroller.startScroll(0, 0, 0, -mScrollingOffset, SCROLL_DURATION);
            invalidate();
        } else {
            // Already aligned, so the scroll ends at once and listeners hear of it.
            finishScrolling();
        }
    }

    private void startScrolling() {
        if (!mIsScrollingPerformed) {
            mIsScrollingPerformed = true;
            notifyScrollingListenersAboutStart();
        }
    }

    private void finishScrolling() {
        mJustifying = false;
        if (mIsScrollingPerformed) {
            // End is reported only if a start was reported, then the flag is cleared for the next
            // scroll.
            notifyScrollingListenersAboutEnd();
            mIsScrollingPerformed = false;
        }
        invalidate();
    }

    /**
     * Moves the items by delta pixels, changing the current item for each whole item passed.
     */
    private void doScroll(int delta) {
        // count is the whole rows in the offset, truncated toward zero; a positive offset moves
        // rows down, bringing earlier items to the middle, hence current minus count.
        mScrollingOffset += delta;
        int itemHeight = getItemHeight();
        int count = mScrollingOffset / itemHeight;
        int pos = mCurrentItemIdx - count;
        int itemCount = mViewAdapter.getItemsCount();

        // A remainder of more than half a row rounds one more row in its direction. Example: item
        // height 50, current 5, offset 80 gives count 1 and remainder 30 over 25, so pos becomes
        // 3, count 2, and the offset becomes 80 - 100 = -20.
        int fixPos = mScrollingOffset % itemHeight;
        if (Math.abs(fixPos) <= itemHeight / 2) {
            fixPos = 0;
        }
        if (mIsCyclic && itemCount > 0) {
            if (fixPos > 0) {
                pos--;
                count++;
            } else if (fixPos < 0) {
                pos++;
                count--;
            }
            while (pos < 0) {
                pos += itemCount;
            }
            pos %= itemCount;
        } else {
            if (pos < 0) {
                // Past the first item: shift only as many rows as reach index 0. Example: current
                // 1, offset 130 gives pos -1, so count becomes 1 and the offset 80, which the
                // clamp below cuts to half a row.
                count = mCurrentItemIdx;
                pos = 0;
            } else if (pos >= itemCount) {
                // Past the last item: count becomes the rows from current to the last index, which
                // is negative when moving down the list.
                count = mCurrentItemIdx - itemCount + 1;
                pos = itemCount - 1;
            } else if (pos > 0 && fixPos > 0) {
                pos--;
                count++;
            } else if (pos < itemCount - 1 && fixPos < 0) {
                pos++;
                count--;
            }
        }

        // Captured before the listeners run, so a listener that changes the offset through
        // setCurrentItem does not affect the result below.
        int offset = mScrollingOffset;
        if (pos != mCurrentItemIdx) {
            int old = mCurrentItemIdx;
            mCurrentItemIdx = pos;
            notifyChangingListeners(old, mCurrentItemIdx);
        }
        // The remainder is now measured from the new current item's rest position.
        mScrollingOffset = offset - count * itemHeight;
        if (!mIsCyclic) {
            // no room to move past the first or the last item
            int max = itemHeight / 2;
            if (mCurrentItemIdx == 0 && mScrollingOffset > max) {
                mScrollingOffset = max;
            } else if (mCurrentItemIdx == itemCount - 1 && mScrollingOffset < -max) {
                mScrollingOffset = -max;
            }
        }
        invalidate();
    }
}
