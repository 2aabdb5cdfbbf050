/*
 * Moves all of its content through one value, the header's top margin. At rest the margin is minus
 * the header height, which hides the header above the top. Children of a vertical LinearLayout
 * follow one another, so a higher margin reveals the header, and a margin below rest pushes the
 * content up to reveal the footer appended last. A drag is intercepted only when the content
 * cannot scroll further that way. Half the finger travel becomes margin change, and on release the
 * view snaps back or holds the header or footer open and calls its listener.
 */
package com.teltezo.gytv.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的容器：内容为一个 AdapterView 或 ScrollView 子控件，
 * 内容在顶部时下拉触发 OnHeaderRefreshListener，在底部时上拉触发 OnFooterLoadListener，
 * 完成后由调用方调用 onHeaderRefreshFinish / onFooterLoadFinish 收起。
 */
public class ExAbPullToRefreshView extends LinearLayout {

    /**
     * Per-end states kept in mHeaderState and mFooterState; REFRESHING blocks new pulls.
     */
    private static final int PULL_TO_REFRESH = 2;
    private static final int RELEASE_TO_REFRESH = 3;
    private static final int REFRESHING = 4;

    /**
     * Which end the current drag works on; set in isRefreshViewScroll.
     */
    private static final int PULL_UP_STATE = 0;
    private static final int PULL_DOWN_STATE = 1;

    /** 拖动距离与控件移动距离之比 */
    private static final float RADIO = 2.0f;

    private View mHeaderView;
    private View mFooterView;
    private TextView mHeaderText;
    private TextView mFooterText;
    /**
     * Both heights are 50 dp in pixels; the footer threshold uses their sum.
     */
    private int mHeaderViewHeight;
    private int mFooterViewHeight;

    private AdapterView<?> mAdapterView;
    private ScrollView mScrollView;

    /**
     * The raw screen y of the last touch; raw coordinates stay stable while the layout shifts
     * under the finger.
     */
    private int mLastMotionY;
    private int mHeaderState;
    private int mFooterState;
    private int mPullState;

    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterLoadListener mOnFooterLoadListener;

    public ExAbPullToRefreshView(Context context) {
        super(context);
        init(context);
    }

    public ExAbPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                context.getResources().getDisplayMetrics());

        mHeaderText = createText(context, "下拉刷新");
        mHeaderView = mHeaderText;
        mHeaderViewHeight = height;
        LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        // A margin of minus the height hides the header just above the top edge; every reset
        // returns to this resting margin.
        headerParams.topMargin = -height;
        addView(mHeaderView, headerParams);

        mFooterText = createText(context, "上拉加载更多");
        mFooterView = mFooterText;
        mFooterViewHeight = height;
    }

    private TextView createText(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        return tv;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The footer is appended after the XML children, so it is the last child and sits below
        // the content; this and the content lookup happen only when the view is inflated from XML.
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
        initContentAdapterView();
    }

    private void initContentAdapterView() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            // If several children match, the last one of each kind wins.
            if (view instanceof AdapterView<?>) {
                mAdapterView = (AdapterView<?>) view;
            } else if (view instanceof ScrollView) {
                mScrollView = (ScrollView) view;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int y = (int) e.getRawY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // mLastMotionY is not updated on moves here, so deltaY is the distance from the
                // down point.
                int deltaY = y - mLastMotionY;
                if (isRefreshViewScroll(deltaY)) {
                    // Returning true takes the rest of the gesture from the child, which receives
                    // a cancel, and sends later events to onTouchEvent.
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Here mLastMotionY is updated on every move, so deltaY is the step since the
                // previous event.
                int deltaY = y - mLastMotionY;
                if (mPullState == PULL_DOWN_STATE) {
                    headerPrepareToRefresh(deltaY);
                } else if (mPullState == PULL_UP_STATE) {
                    footerPrepareToRefresh(deltaY);
                }
                mLastMotionY = y;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int topMargin = getHeaderTopMargin();
                if (mPullState == PULL_DOWN_STATE) {
                    // A margin of 0 or more means the whole header was shown, so releasing starts
                    // a refresh; otherwise the header slides back out of view.
                    if (topMargin >= 0) {
                        headerRefreshing();
                    } else {
                        setHeaderTopMargin(-mHeaderViewHeight);
                    }
                } else if (mPullState == PULL_UP_STATE) {
                    // The footer is fully shown once the margin reaches minus the sum of both
                    // heights; at 150 px each, that is -300.
                    if (Math.abs(topMargin) >= mHeaderViewHeight + mFooterViewHeight) {
                        footerLoading();
                    } else {
                        setHeaderTopMargin(-mHeaderViewHeight);
                    }
                }
                return true;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 内容到顶时下拉、到底时上拉，由本控件处理滑动
     */
    private boolean isRefreshViewScroll(int deltaY) {
        // While either end is refreshing, no pull can start, so both ends stay locked until the
        // matching finish method is called.
        if (mHeaderState == REFRESHING || mFooterState == REFRESHING) {
            return false;
        }
        if (mAdapterView != null) {
            if (deltaY > 0) {
                View child = mAdapterView.getChildAt(0);
                // An empty adapter view has no child: pulling down is allowed, but pulling up is
                // not.
                if (child == null) {
                    mPullState = PULL_DOWN_STATE;
                    return true;
                }
                // The content is at the top only when the first item is shown and its top is not
                // above the top padding.
                if (mAdapterView.getFirstVisiblePosition() == 0
                        && child.getTop() >= mAdapterView.getPaddingTop()) {
                    mPullState = PULL_DOWN_STATE;
                    return true;
                }
            } else if (deltaY < 0) {
                View lastChild = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
                if (lastChild == null) {
                    return false;
                }
                // The content is at the bottom when the last item is visible and its bottom lies
                // within this view's height.
                if (lastChild.getBottom() <= getHeight()
                        && mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1) {
                    mPullState = PULL_UP_STATE;
                    return true;
                }
            }
        }
        if (mScrollView != null) {
            View child = mScrollView.getChildAt(0);
            if (deltaY > 0 && mScrollView.getScrollY() == 0) {
                mPullState = PULL_DOWN_STATE;
                return true;
            } else if (deltaY < 0 && child != null
                    && child.getMeasuredHeight() <= getHeight() + mScrollView.getScrollY()) {
                mPullState = PULL_UP_STATE;
                return true;
            }
        }
        return false;
    }

    private void headerPrepareToRefresh(int deltaY) {
        int newTopMargin = changingHeaderViewTopMargin(deltaY);
        // The label changes once on crossing 0; a margin at or below minus the height leaves the
        // state unchanged.
        if (newTopMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
            mHeaderText.setText("松开刷新");
            mHeaderState = RELEASE_TO_REFRESH;
        } else if (newTopMargin < 0 && newTopMargin > -mHeaderViewHeight) {
            mHeaderText.setText("下拉刷新");
            mHeaderState = PULL_TO_REFRESH;
        }
    }

    private void footerPrepareToRefresh(int deltaY) {
        int newTopMargin = changingHeaderViewTopMargin(deltaY);
        // The same rule, measured against the footer threshold of minus the sum of both heights.
        if (Math.abs(newTopMargin) >= (mHeaderViewHeight + mFooterViewHeight) && mFooterState != RELEASE_TO_REFRESH) {
            mFooterText.setText("松开加载");
            mFooterState = RELEASE_TO_REFRESH;
        } else if (Math.abs(newTopMargin) < (mHeaderViewHeight + mFooterViewHeight)) {
            mFooterText.setText("上拉加载更多");
            mFooterState = PULL_TO_REFRESH;
        }
    }

    private int changingHeaderViewTopMargin(int deltaY) {
        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        // RADIO halves the finger travel: from a resting -150 px, a 300 px drag down reaches 0.
        // The cast below truncates toward zero, so -150 + 3 / 2 = -148.5 becomes -148.
        float newTopMargin = params.topMargin + deltaY / RADIO;
        // 下拉时不超出上拉区域，上拉时不超出下拉区域
        if (deltaY > 0 && mPullState == PULL_UP_STATE && Math.abs(params.topMargin) <= mHeaderViewHeight) {
            return params.topMargin;
        }
        if (deltaY < 0 && mPullState == PULL_DOWN_STATE && Math.abs(params.topMargin) >= mHeaderViewHeight) {
            return params.topMargin;
        }
        params.topMargin = (int) newTopMargin;
        mHeaderView.setLayoutParams(params);
        invalidate();
        return params.topMargin;
    }

    private void headerRefreshing() {
        mHeaderState = REFRESHING;
        // A margin of 0 holds the header fully in view while the refresh runs.
        setHeaderTopMargin(0);
        mHeaderText.setText("正在刷新...");
        if (mOnHeaderRefreshListener != null) {
            // The listener is called synchronously from the touch handler and must later call
            // onHeaderRefreshFinish.
            mOnHeaderRefreshListener.onHeaderRefresh(this);
        }
    }

    private void footerLoading() {
        mFooterState = REFRESHING;
        // Holds the footer fully in view while loading runs.
        setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
        mFooterText.setText("正在加载...");
        if (mOnFooterLoadListener != null) {
            mOnFooterLoadListener.onFooterLoad(this);
        }
    }

    private void setHeaderTopMargin(int topMargin) {
        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        params.topMargin = topMargin;
        mHeaderView.setLayoutParams(params);
        // setLayoutParams requests a new layout, which moves every child below the header.
        invalidate();
    }

    private int getHeaderTopMargin() {
        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        return params.topMargin;
    }

    /**
     * 刷新完成，收起头部
     */
    public void onHeaderRefreshFinish() {
        // Returns to the resting margin and clears REFRESHING, so pulls work again.
        setHeaderTopMargin(-mHeaderViewHeight);
        mHeaderText.setText("下拉刷新");
        mHeaderState = PULL_TO_REFRESH;
    }

    /**
     * 加载完成，收起底部
     */
    public void onFooterLoadFinish() {
        // Uses the same resting margin as the header finish, because the footer is revealed
        // through the header's margin.
        setHeaderTopMargin(-mHeaderViewHeight);
        mFooterText.setText("上拉加载更多");
        mFooterState = PULL_TO_REFRESH;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
        mOnHeaderRefreshListener = headerRefreshListener;
    }

    public void setOnFooterLoadListener(OnFooterLoadListener footerLoadListener) {
        mOnFooterLoadListener = footerLoadListener;
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(ExAbPullToRefreshView view);
    }

    public interface OnFooterLoadListener {
        void onFooterLoad(ExAbPullToRefreshView view);
    }
}
