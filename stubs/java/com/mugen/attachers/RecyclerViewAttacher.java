// Stand-in for Mugen (com.mugen.attachers.RecyclerViewAttacher): calls onLoadMore when the
// RecyclerView is scrolled to within LOAD_MORE_OFFSET items of its end, unless it is loading or
// has loaded everything.
package com.mugen.attachers;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.mugen.MugenCallbacks;

public class RecyclerViewAttacher {

    private static final int LOAD_MORE_OFFSET = 2;

    private final RecyclerView mRecyclerView;
    private final MugenCallbacks mMugenCallbacks;

    public RecyclerViewAttacher(RecyclerView recyclerView, MugenCallbacks callbacks) {
        mRecyclerView = recyclerView;
        mMugenCallbacks = callbacks;
    }

    public RecyclerViewAttacher start() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }
                int totalItemCount = layoutManager.getItemCount();
                int lastVisible = findLastVisibleItemPosition(layoutManager);
                if (totalItemCount > 0 && lastVisible != RecyclerView.NO_POSITION
                        && lastVisible + 1 + LOAD_MORE_OFFSET >= totalItemCount
                        && !mMugenCallbacks.isLoading() && !mMugenCallbacks.hasLoadedAllItems()) {
                    mMugenCallbacks.onLoadMore();
                }
            }
        });
        return this;
    }

    private static int findLastVisibleItemPosition(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int last = RecyclerView.NO_POSITION;
            for (int position : ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
            return last;
        }
        return RecyclerView.NO_POSITION;
    }
}
