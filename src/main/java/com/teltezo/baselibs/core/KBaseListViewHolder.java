/*
 * Base holder for ListView items: it wraps a non-null item view, offers typed view lookup, and
 * setTag stores the holder on its view so the static getTag can recover it when the view is
 * reused.
 */
package com.teltezo.baselibs.core;

import android.content.Context;
import android.view.View;

import com.teltezo.baselibs.utils.KUIUtils;

/**
 * 用于简便化View holder 的编写
 */
public class KBaseListViewHolder {

    public KBaseListViewHolder(View itemView) {
        if (itemView == null)
            throw new IllegalArgumentException("itemView may not be null");

        this.itemView = itemView;
    }


    View itemView;


    public <T extends View> T findViewById(int id) {
        return itemView != null ? (T) KUIUtils.findViewById(itemView, id) : null;
    }

    /**
     * Returns this cast to the caller's subclass type, so a chained call such as new
     * MyHolder(v).setTag() yields MyHolder; a wrong target type fails with ClassCastException.
     */
    public <T extends KBaseListViewHolder> T setTag() {
        if (itemView != null)
            itemView.setTag(this);
        return (T) this;
    }

    /**
     * Returns null for a null view, otherwise whatever tag the view carries, unchecked-cast to the
     * expected type.
     */
    public static <T> T getTag(View itemView ){

        return itemView!=null? (T)itemView.getTag():null;
    }

    public Context getContext() {

        return itemView == null ? null : itemView.getContext();
    }
}
