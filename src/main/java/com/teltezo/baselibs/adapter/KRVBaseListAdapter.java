/*
 * Keeps a list of items for a RecyclerView and leaves holder creation to the subclass.
 * onBindViewHolder looks up the item, wires the row's click to the listener when one is set, then
 * calls onBindViewHolderItem with the same item and position. The list is the caller's own when
 * one was passed, so edits through either reference are shared.
 */
package com.teltezo.baselibs.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 通用适配器：持有数据列表和项点击监听，子类实现 onCreateViewHolder、onBindViewHolderItem
 *
 * @param <T> 数据类型
 * @param <V> 视图保持类型
 */
public abstract class KRVBaseListAdapter<T, V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {

    private Context mContext;
    private List<T> mList;
    /**
     * Read at bind time, so a listener set later only reaches rows bound after it.
     */
    private OnItemClickListener<T> mOnItemClickListener;

    /**
     * mList 为 null 时用空列表
     */
    public KRVBaseListAdapter(Context mContext, List<T> mList) {
        this.mContext = mContext;
        this.mList = mList == null ? new ArrayList<T>() : mList;
    }

    public Context getContext() {
        return mContext;
    }

    public List<T> getList() {
        return mList;
    }

    public T getItem(int position) {
        return mList.get(position);
    }

    /**
     * 以下修改数据的方法不刷新视图，需要时调用 notifyDataSetChanged
     */
    public void update(List<T> list) {
        // Copied first, so passing getList() itself keeps its items.
        List<T> items = list == null ? new ArrayList<T>() : new ArrayList<>(list);
        mList.clear();
        mList.addAll(items);
    }

    public void add(T o) {
        mList.add(o);
    }

    public void addAll(List<T> list) {
        if (list != null) {
            mList.addAll(list);
        }
    }

    public void addAll(int index, List<T> list) {
        if (list != null) {
            // Items are inserted from index in their given order; index must lie between 0 and the
            // current size, as List.addAll requires.
            mList.addAll(index, list);
        }
    }

    public void clear() {
        mList.clear();
    }

    public View inflate(@LayoutRes int resource) {
        // A null root means the layout's root layout params are ignored; the three-argument form
        // keeps them.
        return LayoutInflater.from(mContext).inflate(resource, null);
    }

    public View inflate(@LayoutRes int resource, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(mContext).inflate(resource, root, attachToRoot);
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public OnItemClickListener<T> getOnItemClickListener() {
        return mOnItemClickListener;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * 绑定数据，设置了项点击监听时把点击交给它（数据、视图、绑定时的位置）；位置按本适配器的数据计，
     * 不含 KHeaderViewRecyclerAdapter 包装的头部
     */
    @Override
    public void onBindViewHolder(V holder, final int position) {
        final T item = mList.get(position);
        if (mOnItemClickListener != null) {
            // When a listener is set, each bind replaces whatever click listener a reused itemView
            // still held.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(item, v, position);
                }
            });
        }
        onBindViewHolderItem(holder, item, position);
    }

    public abstract void onBindViewHolderItem(V holder, T item, int position);

    /**
     * Implemented by callers to receive row clicks with the bound item, the clicked view and the
     * bound position.
     */
    public interface OnItemClickListener<T> {
        void onItemClick(T data, View view, int position);
    }
}
