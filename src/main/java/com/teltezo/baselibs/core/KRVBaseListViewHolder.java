/*
 * Base RecyclerView holder that adds typed view lookup and context access; recycle() is an empty
 * hook that subclasses can override.
 */
package com.teltezo.baselibs.core;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.teltezo.baselibs.utils.KUIUtils;

/**
 * 用于简便化View holder for RecyclerView 的编写
 */
public class KRVBaseListViewHolder extends RecyclerView.ViewHolder {

    public KRVBaseListViewHolder(View itemView) {
        super(itemView);

    }


    public <T extends View> T findViewById(int id) {
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the result is assigned.
        return itemView != null ? (T) KUIUtils.findViewById(itemView, id) : null;
    }

    public Context getContext() {

        return itemView == null ? null : itemView.getContext();
    }

    public void recycle() {

    }
}
