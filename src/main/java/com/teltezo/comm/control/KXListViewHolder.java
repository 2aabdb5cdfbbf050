/*
 * Adds a pull-to-refresh header and a load-more footer to a ListView by taking over its touch and
 * scroll listeners. The header is hidden by a negative top margin equal to its measured height.
 * Touch moves change that margin, and on release, runnables driven by a Handler animate it back
 * and fire onRefresh if it was pulled far enough. Scrolling to the last row while idle adds the
 * footer and fires onLoadMore. mIsLoading and mRefreshState are shared by all these paths and
 * block new triggers until finishLoad. attach must be called before any other method.
 */
package com.teltezo.comm.control;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltezo.comm.R;
import com.teltezo.comm.util.KConst;
import com.teltezo.comm.util.KScreen;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 可以让ListView支持下拉刷新和滚动加载的处理类
 * 使用方法如下：
 * 1) 调用attach绑定ListView
 * 2) 调用setOnRefreshListener设置回调
 * 3) 数据加载完成后调用finishLoad
 * 4) 销毁时调用detach
 */
public class KXListViewHolder {
    protected ListView                  mListView ;						// 需要绑定的ListView
    private KXListViewHolder.OnRefreshListener      mListener ;                 // 处理事件  回调函数
    private AbsListView.OnScrollListener            mOnScrollListener ;          // 用户ListView设置自己的onScrollListener
    protected HeaderHolder              mHeader ;
    protected FooterHolder              mFooter ;
    private Handler                     mHandler ;                  // 内部使用的Handler
    private boolean                     mEnablePullRefresh ;										// 设置是否允许下拉刷新功能
    private boolean                     mEnableScrollLoad ;                                 // 设置是否允许滚动加载功能
    /**
     * Set when a refresh or load starts and cleared only in finishLoad. While it is set, touch
     * dragging and load-more triggers are ignored.
     */
    private AtomicBoolean               mIsLoading = new AtomicBoolean(false) ;             // 是否在加载事件，这个标量防止重复调出事件
    /**
     * Holds values from both the HDR_* set and the PULL/RELEASE/REFRESHING set, which share the
     * numbers 1 to 3. So HDR_AWAY equals REFRESHING, and HDR_BACKED equals RELEASE_TO_REFRESH.
     */
    private int                         mRefreshState ;     // Refresh State
    private static final int HDR_BACKING    = 1 ;           // 进入持续下拉状态
    private static final int HDR_BACKED     = 2 ;           // 下拉到最大，可以释放的状态
    private static final int HDR_AWAY       = 3 ;           // 开始隐藏header状态
    /**
     * Set to 32dp in attach. Drags shorter than this do not move the header.
     */
    private float                       mThresholdY;					// 触发  拉动事件的阈值
    /**
     * -1 means no baseline has been recorded yet.
     */
    private float                       mDownY ;            // 手指按下时的Y值


    /** ListView滚动事件的回调函数 */
    public static interface OnRefreshListener {
        /** 下拉刷新时回调 */
        public void onRefresh() ;

        /** 滚动列表到达末尾后，会回调这个，调用者需要在其中加载数据，并完成后，调用
         * 函数finishLoad()告知  控制下拉刷新hode类内部状态以可以继续触发执行*/
        public void onLoadMore() ;
    }

    /** 设置用于扩大进行的ListView滚动监听事件*/
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        mOnScrollListener = l ;
    }

    /** 设置是否允许下拉刷新功能   */
    public void setEnablePullRefresh(boolean pull_refresh) {
        mEnablePullRefresh = pull_refresh ;
        mListView.setHeaderDividersEnabled(mEnablePullRefresh) ;
        mListView.setDividerHeight(0) ;
    }

    /** 设置是否允许上拉加载功能*/
    public void setEnableScrollLoad(boolean scroll_load) {
        mEnableScrollLoad = scroll_load ;
        mListView.setFooterDividersEnabled(mEnableScrollLoad) ;
    }

    /** 设置刷新的Listener对象    */
    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener ;
    }

    /** 如果希望外部发起加载数据，调用本方法。
     *  注意本方法仅仅设置Header的状态，不会回调onRefresh */
    public void setRefreshingOutside() {
        // Does nothing if a refresh is already showing. A margin of 0 shows the whole header with
        // the refreshing text, because HDR_AWAY equals REFRESHING.
        if (mRefreshState != HDR_AWAY) {
            mIsLoading.set(true) ;
            setRefreshSate(HDR_AWAY) ;
            setHeaderPadding(0) ;
        }
    }

    /** 完成加载，恢复进入加载状态之前的状态 */
    public void finishLoad() {
        // 隐藏对话框刷新部分
        if (mEnablePullRefresh && mRefreshState == HDR_AWAY) {
            // Animates the header closed, starting after 10ms.
            mHandler.postDelayed(new GoAwayRunnable(), GoAwayRunnable.PERIOD) ;
        }
        // 移除滚动到底部的Footer状态
        if (mEnableScrollLoad && mListView.getFooterViewsCount() > 0) {
            mListView.removeFooterView(mFooter.container) ;
        }
        // 设置不在进入加载状态
        mIsLoading.set(false) ;
    }

    /** 绑定需要管理的ListView，并初始化支持刷新的界面，用于OnCreateView中*/
    public void attach(ListView listview) {
        mEnablePullRefresh = true ;
        mEnableScrollLoad = true ;

        mListView = listview ;
        mHandler = new Handler(new RLVHandlerCallback()) ;
        // Pull distance is measured in pixels, so the 32dp threshold is converted here.
        mThresholdY = KScreen.dip2px(mListView.getContext(), 32) ;
        LayoutInflater inflater = LayoutInflater.from(mListView.getContext()) ;

        mHeader = new HeaderHolder(inflater) ;
        mHeader.title.setText("下拉刷新") ;
        mHeader.lastupdate.setText("上次更新于:  " + KConst.FMT_DATETIME.format(new Date())) ;
        mListView.addHeaderView(mHeader.container) ;

        mFooter = new FooterHolder(inflater) ;
        // The header has not been laid out yet, so it is measured by hand to get the height used
        // for hiding it.
        KScreen.measureView(mHeader.header) ;   // 手动计算对话框的大小
        mHeader.height = mHeader.header.getMeasuredHeight() ;

        // 监听Touch事件
        mListView.setOnTouchListener(new RLVOnTouchListener()) ;

        // 监听ListView滚动到底
        mListView.setOnScrollListener(new LoadMoreScrollListener()) ;

        mIsLoading.set(false) ;
        setRefreshSate(PULL_TO_REFRESH) ;
        // A top margin of -height pushes the header fully out of view.
        setHeaderPadding(-mHeader.height) ;

        mListView.setDividerHeight(0) ;
    }

    /** 用于OnDestroy函数中 */
    public void detach() {
        mListView = null ;
        if (mHandler != null) {
            // Drops every pending runnable and message, so none runs after the fields below are
            // nulled.
            mHandler.removeCallbacksAndMessages(null) ;
        }
        mHandler = null ;
        mHeader = null ;
        mFooter = null ;
        mListener = null ;
    }

    /** 定时器事件的的实现逻辑 */
    private class RLVHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HDR_BACKING:
                    // Shrinks the margin by a quarter on each tick, using integer division. For
                    // example, 40 becomes 30, 22, 16, 12, 9, 6, 4, 3, 2, 1, then 0.
                    setHeaderPadding(mHeader.pandding * 3 / 4 ) ; // 回推对话框
                    break;

                case HDR_BACKED:
                    // Starts hiding unless a refresh is running. There is no break, so this case
                    // also runs the HDR_AWAY step once.
                    if (mRefreshState != HDR_AWAY) {
                        mHandler.postDelayed(new GoAwayRunnable(), GoAwayRunnable.PERIOD);  // 开始隐藏header
                    }
                case HDR_AWAY:
                    --mHeader.pandding ;
                    if (mHeader.pandding < 0) {
                        // Integer division truncates toward zero. For example, -1 stays -1, -3
                        // becomes -4, -7 becomes -9 and -10 becomes -13, so each step grows
                        // larger.
                        setHeaderPadding(mHeader.pandding * 4 / 3) ; // 每次乘4/3,这样，变化会加快
                    }
                    break;
            }
            return false ;
        }
    }

    /** 下拉刷新对话框从可见位置缓慢收缩到隐藏位置  */
    private class GoAwayRunnable implements Runnable {
        private static final long PERIOD = 0xa ;     // 10ms的间隔

        @Override
        public void run() {
            // Removed before reposting, so only one copy of this runnable is queued.
            mHandler.removeCallbacks(this) ;        // 移除回调
            // Continues until the margin reaches -height or less, which means the header is fully
            // hidden.
            if (mHeader.height + mHeader.pandding > 0) {
                mHandler.sendEmptyMessage(HDR_AWAY);  // 需用继续缩放
                mHandler.postDelayed(this, PERIOD);     // 继续唤起定时
            }
            else {  // 处在刚刚好的位置，恢复初始状态
                if (mRefreshState == HDR_AWAY) {  // 刷新完成，重新设定上次更新时间
                    mHeader.lastupdate.setText("上次更新于:  " + KConst.FMT_DATETIME.format(new Date())) ;
                }
                setRefreshSate(PULL_TO_REFRESH);      // 还原刷新状态为"下拉刷新"
                // Clears the baseline so the next drag records a fresh starting point.
                mDownY = -1 ;
            }
        }
    }

    /** 下拉刷新对话框从拉出位置缓慢回推到原位置  */
    private class BackingRunnable implements Runnable {
        private static final long PERIOD = 0x5 ;                 // 5毫秒周期间隔

        @Override
        public void run() {
            mHandler.removeCallbacks(this) ;
            // First shrinks the margin to 0 on 5ms ticks, then decides whether to refresh.
            if (mHeader.pandding > 0) {
                mHandler.sendEmptyMessage(HDR_BACKING);         // 回推
                mHandler.postDelayed(this, PERIOD);         // 继续唤起定时
            }
            else { // 回推完成，如果处于释放刷新状态则开始刷新
                // HDR_BACKED has the same value as RELEASE_TO_REFRESH, which a long enough drag
                // sets. Without a listener, the header simply resets.
                if (mRefreshState == HDR_BACKED && mListener != null) {
                    mIsLoading.set(true) ;
                    setRefreshSate(HDR_AWAY) ;
                    mListener.onRefresh(); // 回调，由调用者加载数据进行刷新
                }
                else {
                    setRefreshSate(PULL_TO_REFRESH);
                }
                // If a refresh started, the state is HDR_AWAY, so no hiding is posted. The header
                // stays visible until finishLoad posts GoAwayRunnable.
                mHandler.sendEmptyMessage(HDR_BACKED);
            }
        }
    }

    /** 浏览Touch事件 */
    private class RLVOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            if (mEnablePullRefresh) {
                // While loading, touches go straight to the list with no header handling.
                if (mIsLoading.get() || mRefreshState == HDR_AWAY) {      // 正在刷新 直接返回
                    return v.onTouchEvent(e);
                }
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:   // 按下 记录坐标
                        // A baseline is recorded only when the list is at its top row.
                        mDownY = (mListView.getFirstVisiblePosition() == 0) ? e.getY() : -1;
                        break;

                    case MotionEvent.ACTION_UP:     // 松开，设定Message回弹
                        // This also runs after a tap with no pull. BackingRunnable then finds the
                        // margin already at or below 0 and just resets the state.
                        if (mDownY != -1 &&
                                mListView.getFirstVisiblePosition() == 0) {
                            mHandler.postDelayed(new BackingRunnable(), BackingRunnable.PERIOD);
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:   // 拉动
                        if (-1 == mDownY) {
                            mDownY = e.getY();
                            break;
                        }
                        if (mRefreshState != HDR_AWAY &&
                                mListView.getFirstVisiblePosition() == 0 ) {  // listView经过计算已经滑到第一个位置
                            float dY = e.getY() - mDownY;
                            // Example with a header height of 100: a drag of dY = 200 gives a
                            // margin of 160 - 100 = 60. That is above 50, so the header shows
                            // "释放刷新".
                            if (dY > mThresholdY) {
                                setHeaderPadding((int) (dY * 0.8f) - mHeader.height);
                                if (mHeader.pandding > mHeader.height /2) {
                                    setRefreshSate(RELEASE_TO_REFRESH);
                                }
                                else {
                                    setRefreshSate(PULL_TO_REFRESH);
                                }
                            }
                        }
                        break;
                }
            }
            // Returns the list's own handling result, so normal scrolling keeps working.
            return v.onTouchEvent(e);
        }
    }

    /** 滚动到底部时加载更多   */
    private class LoadMoreScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The holder replaces the list's scroll listener, so a caller's own listener must be
            // set through setOnScrollListener to receive these forwarded calls.
            if (mOnScrollListener != null) {
                mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount) ;
            }

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(view, scrollState) ;
            }
            // view.getCount() > 0保证在setAdapter前的时候不会触发事件
            if (mEnableScrollLoad && !mIsLoading.get() && view.getCount() > 0 &&
                    scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                    view.getLastVisiblePosition() == view.getCount() - 1) {
                // The last-position check counts header and footer views too. Refresh waits until
                // scrolling stops at the last row.
                if (mListener != null) {
                    mIsLoading.set(true) ; // 只有设置后才显示footer
                    // Prevents adding the footer twice. finishLoad removes it.
                    if (mListView.getFooterViewsCount() == 0) {
                        mListView.addFooterView(mFooter.container) ;
                    }
                    mListener.onLoadMore();
                }
            }
        }
    }

    /** 设置Header的留空大小   */
    private void setHeaderPadding(int pandding) {
        mHeader.pandding = pandding ;
        // The cast requires the header's layout params to support margins. Only the top margin
        // moves the header.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mHeader.header.getLayoutParams();
        mlp.setMargins(0, pandding, 0, 0); // 仅需要改变mHeader header的上边距
        mHeader.header.setLayoutParams(mlp);
    }

    /** Refresh State */
    private static final int PULL_TO_REFRESH = 1;        // 下拉刷新，持续下拉还没有释放
    private static final int RELEASE_TO_REFRESH = 2;     // 释放刷新
    private static final int REFRESHING = 3;             // 刷新中
    private void setRefreshSate(int state)
    {
        // The header display follows this value, so HDR_AWAY shows the refreshing look and
        // HDR_BACKED shows the release look.
        mRefreshState = state;
        mHeader.updateImage(state);
    }

    ///////////////////////////////////////////////////////////////////////////////
    /**
     * 下拉刷新的头部
     */
    protected class HeaderHolder {
        public View         container ;    // 整个对话框的容器，包括背景
        public View         header ;       // 显示头部
        public int          height ;       // 对话框的高度
        public int          pandding ;     // 对话框的上边距  像素
        public ImageView    downimage ;    // 下拉图片
        public ImageView    upimage ;      // 上拉图片
        public View         progress ;     // 进度
        public TextView     title ;        // 标题，下拉刷新，释放刷新，正在刷新
        public TextView     lastupdate ;   // "上次更新于:  " + 上次刷新时间

        public HeaderHolder(LayoutInflater inflater) {
            container = inflater.inflate(R.layout.xlistview_header, null);
            header = container.findViewById(R.id.refresh_list_header_header);
            downimage = (ImageView) container.findViewById(R.id.refresh_list_header_imgdown);
            upimage = (ImageView) container.findViewById(R.id.refresh_list_header_imgup);
            progress = container.findViewById(R.id.refresh_list_header_progress);
            title = (TextView) container.findViewById(R.id.refresh_list_header_title);
            lastupdate = (TextView) container.findViewById(R.id.refresh_list_header_last_update);
        }

        /** 设置箭头图片   */
        public void updateImage(int state) {
            // This state is reached by setting HDR_AWAY, which has the same value.
            if (state == REFRESHING) { //刷新中
                title.setText("正在刷新") ;
                downimage.setVisibility(View.GONE);
                upimage.setVisibility(View.GONE) ;
                progress.setVisibility(View.VISIBLE);
            }
            else if (state == RELEASE_TO_REFRESH){ //释放刷新
                title.setText("释放刷新") ;
                downimage.setVisibility(View.GONE);
                upimage.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            }
            else { // 下拉刷新
                title.setText("下拉刷新") ;
                downimage.setVisibility(View.VISIBLE);
                upimage.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
            }
        }
    }

    /** 处理底部文字提示的Holder            */
    protected class FooterHolder {
        public View         container ;    // 整个对话框的容器，包括背景
        public TextView     descr ;        // 修改显示的信息
        public View         progress ;     // 旋转的圈圈

        public FooterHolder(LayoutInflater inflater) {
            // Inflated once, then added and removed on each load cycle.
            container = inflater.inflate(R.layout.xlistview_footer, null) ;
            descr = (TextView)container.findViewById(R.id.refresh_list_footer_descr) ;
            progress = container.findViewById(R.id.refresh_list_footer_progress) ;
        }
    }

}
