/*
 * Wraps a RecyclerView and an optional SwipeRefreshLayout to provide pull-to-refresh, automatic
 * load-more through Mugen, header and footer rows, and full-width header and footer cells in grid
 * layouts. Instances come from Builder, whose attach finds the views by fixed ids and whose build
 * installs a layout manager. Headers and footers must be added before setAdapter, because
 * setAdapter wraps the adapter only when a KHeaderViewRecyclerAdapter already exists. The caller
 * drives the loading and hasLoadedAllItems flags, which Mugen reads to decide when to call
 * onLoadMore.
 */
package com.teltezo.baselibs.core;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.mugen.Mugen;
import com.mugen.MugenCallbacks;
import com.mugen.attachers.RecyclerViewAttacher;
import com.teltezo.baselibs.R;
import com.teltezo.baselibs.adapter.KHeaderViewRecyclerAdapter;
import com.teltezo.baselibs.utils.KUIUtils;

/**
 * 一个支持：加载更多自动，下拉刷新，自动计算SpanSize的实现了，
 */
public class KListHelper {

    KHeaderViewRecyclerAdapter mViewRecyclerAdapter;
    RecyclerView mRecyclerView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    View mContentView;
    View load;
    View none;
    /**
     * The caller must set this true when a load starts and false when it ends; Mugen will not
     * trigger onLoadMore while it is true.
     */
    boolean loading = false;
    /**
     * Starts false, so load-more stays active until the caller reports that the end of the list
     * has been reached.
     */
    boolean hasLoadedAllItems;
    View footerView;
    View headerView;

    private KListHelper() {

    }


    private KListHelper(View contentView, RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout) {
        mContentView = contentView;
        mRecyclerView = recyclerView;
        mSwipeRefreshLayout = swipeRefreshLayout;
    }


    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * 设置是否全部记载完了
     *
     * @param hasLoadedAllItems
     */
    public void sethasLoadedAllItems(boolean hasLoadedAllItems) {
        // The footer's "none" and "load" views switch only if addonLoadMoreFooterView has already
        // supplied both views.
        this.hasLoadedAllItems = hasLoadedAllItems;
        if (none != null && load != null) {
            if (gethasLoadedAllItems()) {
                KUIUtils.viewVisible(none);
                KUIUtils.viewGone(load);
            } else {
                KUIUtils.viewGone(none);
                KUIUtils.viewVisible(load);
            }
        }
    }

    public boolean gethasLoadedAllItems() {

        return hasLoadedAllItems;
    }

    /**
     * 设置监听
     *
     * @param callback
     */
    public void setPullToRefreshCallback(final PullToRefresh callback) {
        setLoadMore(callback);

        setRefresh(callback);
    }

    public void setLoadMore(final PullToRefresh callback) {

        // Mugen queries these callbacks while the list scrolls; the callback must be non-null,
        // because onLoadMore calls it directly.
        RecyclerViewAttacher with = Mugen.with(mRecyclerView, new MugenCallbacks() {
            @Override
            public void onLoadMore() {
                callback.onLoadMore();
            }

            @Override
            public boolean isLoading() {
                return loading;
            }

            @Override
            public boolean hasLoadedAllItems() {
                return gethasLoadedAllItems();
            }
        });
        // start() attaches the scroll listener; without this call, load-more never fires.
        with.start();

    }

    public void setRefresh(final PullToRefresh callback) {
        if (mSwipeRefreshLayout != null) {
            // Builder.init disables the refresh layout, so pull-to-refresh works only after this
            // call re-enables it.
            mSwipeRefreshLayout.setEnabled(true);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    callback.onRefresh();
                }
            });
        }
    }

    private void setGridLayoutManager() {

        if (mRecyclerView.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
            // Header and footer rows span the whole grid row, while ordinary items take one span
            // each.
            gridLayoutManager.setSpanSizeLookup(new KSpanSizeLookup(gridLayoutManager));
        }
    }


    public View addonLoadMoreFooterView(Context context) {
        // Inflated with the RecyclerView as parent so it gets the right layout params, but it is
        // not attached there; the header adapter hosts it instead.
        View footer = LayoutInflater.from(context).inflate(R.layout.teltezo_module_view_list_footer, mRecyclerView, false);
        addFooterView(footer);

        none = footer.findViewById(R.id.teltezo_footer_list_none);
        load = footer.findViewById(R.id.teltezo_list_footer_load);
        return footer;
    }

    /**
     * 添加底部
     *
     * @param footer
     */
    public View addonLoadMoreFooterView(View footer) {

        addFooterView(footer);

        none = footer.findViewById(R.id.teltezo_footer_list_none);
        load = footer.findViewById(R.id.teltezo_list_footer_load);
        return footer;
    }


    public void addFooterView(View view) {
        // Only the most recent footer is remembered here, even though the adapter may hold
        // several.
        footerView = view;
        if (mViewRecyclerAdapter == null) {
            mViewRecyclerAdapter = new KHeaderViewRecyclerAdapter();
        }
        mViewRecyclerAdapter.addFooterView(view);

    }

    public void addHeaderView(View view) {
        headerView = view;
        if (mViewRecyclerAdapter == null) {
            mViewRecyclerAdapter = new KHeaderViewRecyclerAdapter();
        }
        mViewRecyclerAdapter.addHeaderView(view);
    }

    /**
     * When no header or footer has been added, the adapter is set directly and the grid span
     * lookup is left untouched.
     */
    public void setAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {

        if (mViewRecyclerAdapter == null) {
            setOriginalAdapter(adapter);
        } else {
            mViewRecyclerAdapter.setAdapter(adapter);
            setOriginalAdapter(mViewRecyclerAdapter);
            // 假如是GridLayoutManager的话
            setGridLayoutManager();
        }

    }


    public void setOriginalAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        mRecyclerView.setAdapter(adapter);

    }

    public View getContentView() {
        return mContentView;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    public KHeaderViewRecyclerAdapter getViewRecyclerAdapter() {
        return mViewRecyclerAdapter;
    }

    public View getFooterView() {
        return footerView;
    }

    public View getHeaderView() {
        return headerView;
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener mOnScrollListener) {
        if (getRecyclerView() != null) {
            getRecyclerView().addOnScrollListener(mOnScrollListener);
        }

    }

    public interface PullToRefresh {
        void onRefresh();

        void onLoadMore();
    }


    public class KSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        GridLayoutManager mLayoutManager;

        public KSpanSizeLookup(GridLayoutManager layoutManager) {

            mLayoutManager = layoutManager;
        }


        @Override
        public int getSpanSize(int position) {
            // For example, with a span count of 3, a header at position 0 returns 3 and an
            // ordinary item returns 1.
            return (mViewRecyclerAdapter != null && ((mViewRecyclerAdapter.hasHeader() && mViewRecyclerAdapter.isHeader(position))
                    || (mViewRecyclerAdapter.hasFooter() && mViewRecyclerAdapter.isFooter(position)))) ? mLayoutManager.getSpanCount() : 1;
        }
    }


    /**
     * KListHelper的构造类
     * 需要在buid（）之前确定 contentview或则activity
     * 需要在buid（）之前确定 swiperefershlayout和recyclerview（没有swiperefershlayout，也要setEnable（false））
     *
     * @attr laoutManager LayoutManager（缺省时LinearLayoutManager（LinearLayoutManager.VERTICAL, false））=》LinearLayout、=》GridLayoutManager
     */
    public static class Builder {

        /**
         * Collected by the setters or by attach, then passed to the KListHelper constructor in
         * build(); mRview must be set before build().
         */
        View mCview;
        RecyclerView mRview;
        SwipeRefreshLayout mSview;
        RecyclerView.LayoutManager mLayoutManager;
        Context mContext;

        public Builder(Context context) {
            mContext = context;
        }


        /**
         * @param swipeRefreshLayout 刷新控件
         * @return
         */
        public Builder setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
            mSview = swipeRefreshLayout;
            return this;
        }

        /**
         * @param recyclerView
         * @return
         */
        public Builder setRecyclerView(RecyclerView recyclerView) {
            mRview = recyclerView;
            return this;
        }

        /**
         * 这个contentView
         *
         * @param contentView 从contentView或者Activityz找到其余的控件
         * @return
         */
        public Builder setContentView(View contentView) {
            mCview = contentView;
            return this;
        }


        /**
         * 添加LayoutManager
         *
         * @param layoutManager
         * @return
         */
        public Builder setLayoutManager(RecyclerView.LayoutManager layoutManager) {
            mLayoutManager = layoutManager;
            return this;
        }

        public KListHelper build() {
            // The default is a vertical LinearLayoutManager with a DefaultItemAnimator; a supplied
            // manager is installed without changing the item animator.
            if (mLayoutManager == null) {
                mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
                mRview.setLayoutManager(mLayoutManager);
                mRview.setItemAnimator(new DefaultItemAnimator());
            }else{
                mRview.setLayoutManager(mLayoutManager);
            }


            return new KListHelper(mCview, mRview, mSview);

        }


        /**
         * @param contentView 需要后续商场的控件
         * @return
         */
        private Builder init(@NonNull View contentView) {
            mCview = contentView;
            // The refresh layout is optional; when found, it is disabled until setRefresh enables
            // it.
            mSview = (SwipeRefreshLayout) contentView.findViewById(R.id.teltezo_list_swipe_container);
            if (mSview !=null){
                mSview.setEnabled(false);
            }
            mRview = (RecyclerView) contentView.findViewById(R.id.teltezo_list_recycler_view);

            return this;

        }


        /**
         * 从Activity里面寻找
         * @param activity
         * @return
         */
        public KListHelper attach(@NonNull Activity activity) {
           // Searches the whole window decor view, so the ids must be unique within the Activity.
           return init(activity.getWindow().getDecorView()).build();
        }

        /**
         * 从View里面寻找
         * @param view
         * @return
         */
        public KListHelper attach(@NonNull View view) {
                return init(view).build();

        }

    }

}
