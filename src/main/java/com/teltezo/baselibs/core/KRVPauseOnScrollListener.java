/*
 * Pauses Picasso requests tagged with the given context while the list is being dragged or is
 * settling, and resumes them when scrolling stops. Only requests tagged with that same context
 * object are affected.
 */
package com.teltezo.baselibs.core;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.squareup.picasso.Picasso;

/**
 * 用于Picasso 滚动暂停的设置
 */
public class KRVPauseOnScrollListener extends RecyclerView.OnScrollListener {
    private Picasso picasso;
    private Context mContext;
    private final boolean pauseOnScroll;
    private final boolean pauseOnSettling;

    public KRVPauseOnScrollListener(Context context, Picasso picasso, boolean pauseOnScroll, boolean pauseOnSettling) {
        this.picasso = picasso;
        mContext = context;
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnSettling = pauseOnSettling;
    }

    public KRVPauseOnScrollListener(Context context, Picasso picasso) {

        // Both pausing options default to true.
        this(context, picasso, true, true);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                // The idle state always resumes the requests, whatever the two flags are set to.
                picasso.resumeTag(mContext);
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                if (pauseOnScroll) {
                    picasso.pauseTag(mContext);
                }
                break;

            case RecyclerView.SCROLL_STATE_SETTLING:
                if (pauseOnSettling) {
                    picasso.pauseTag(mContext);
                }
                break;
        }

    }


    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    }
}
