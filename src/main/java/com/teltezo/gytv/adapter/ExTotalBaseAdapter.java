/*
 * Base for list adapters that keep a context, a data list and an inflater created from that
 * context, so subclasses need only supply getView.
 */
package com.teltezo.gytv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：持有上下文、数据集合和布局填充器
 */
public abstract class ExTotalBaseAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> mList;
    protected LayoutInflater mInflater;

    public ExTotalBaseAdapter(Context context, List<T> list) {
        this.context = context;
        this.mList = list;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view does not ask for positions and getItem
        // is not reached.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids are not stable when items are inserted or removed.
        return position;
    }
}
