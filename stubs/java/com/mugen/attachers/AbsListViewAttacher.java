// Stand-in for Mugen (com.mugen.attachers.AbsListViewAttacher): calls onLoadMore when the list
// is scrolled to within LOAD_MORE_OFFSET items of its end, unless it is loading or has loaded
// everything. It takes the list's scroll listener slot, so another listener is set through it
// and still gets every event.
package com.mugen.attachers;

import android.widget.AbsListView;

import com.mugen.MugenCallbacks;

public class AbsListViewAttacher {

    private static final int LOAD_MORE_OFFSET = 2;

    private final AbsListView mAbsListView;
    private final MugenCallbacks mMugenCallbacks;
    private AbsListView.OnScrollListener mOnScrollListener;

    public AbsListViewAttacher(AbsListView absListView, MugenCallbacks callbacks) {
        mAbsListView = absListView;
        mMugenCallbacks = callbacks;
    }

    public AbsListViewAttacher setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
        return this;
    }

    public AbsListViewAttacher start() {
        mAbsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount + LOAD_MORE_OFFSET >= totalItemCount
                        && !mMugenCallbacks.isLoading() && !mMugenCallbacks.hasLoadedAllItems()) {
                    mMugenCallbacks.onLoadMore();
                }
            }
        });
        return this;
    }
}
