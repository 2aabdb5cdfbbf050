/*
 * Pauses Picasso requests tagged with the stored Context while an AbsListView is dragged or flung,
 * and resumes them once scrolling goes idle; requests without that tag are not affected.
 */
package com.teltezo.baselibs.utils;

import android.content.Context;
import android.widget.AbsListView;

/**
 * description：AbsListView OnScrollListener
 */

public class KListPauseOnScrollListener implements AbsListView.OnScrollListener {

    /**
     * Used as the Picasso tag, so it must be the same object passed to tag() when the requests
     * were built.
     */
    private Context mContext;

    public KListPauseOnScrollListener(Context context) {
        this.mContext = context;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getPicasso() is null until KPicassoUtils.init has run, so attach this listener only
        // after init.
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                KPicassoUtils.get().getPicasso().resumeTag(mContext);
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                KPicassoUtils.get().getPicasso().pauseTag(mContext);
                break;
            case SCROLL_STATE_FLING:
                KPicassoUtils.get().getPicasso().pauseTag(mContext);
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
