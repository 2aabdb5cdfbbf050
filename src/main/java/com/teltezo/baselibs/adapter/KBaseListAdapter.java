/*
 * Backs a ListView or GridView with one list of items: the data methods edit that list in place,
 * getCount and getItem read it, and getView looks up the item and hands it, with the row's
 * position and recycled view, to the subclass's getItemView.
 */
package com.teltezo.baselibs.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView/GridView 通用适配器，子类实现 getItemView
 *
 * @param <T> 数据类型
 */
public abstract class KBaseListAdapter<T> extends BaseAdapter {

    private Context mContext;
    /**
     * Holds the caller's own list when one is passed, not a copy, so edits made through either
     * reference are seen by the other.
     */
    private List<T> mList;

    /**
     * mList 为 null 时用空列表
     */
    public KBaseListAdapter(Context mContext, List<T> mList) {
        this.mContext = mContext;
        this.mList = mList == null ? new ArrayList<T>() : mList;
    }

    public Context getContext() {
        return mContext;
    }

    public List<T> getList() {
        return mList;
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

    public void clear() {
        mList.clear();
    }

    public View inflate(@LayoutRes int resource) {
        // With a null root the layout's own root layout params are not applied; use the
        // three-argument overload to keep them.
        return LayoutInflater.from(mContext).inflate(resource, null);
    }

    public View inflate(@LayoutRes int resource, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(mContext).inflate(resource, root, attachToRoot);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(getItem(position), position, convertView, parent);
    }

    /**
     * 创建或复用一项的视图
     */
    public abstract View getItemView(T item, int position, View convertView, ViewGroup parent);
}
