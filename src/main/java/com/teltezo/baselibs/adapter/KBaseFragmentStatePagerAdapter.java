/*
 * Base pager adapter that keeps a page data list and a context; the page count is the list size
 * and subclasses build the fragment for each page.
 */
package com.teltezo.baselibs.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 带数据列表的 FragmentStatePagerAdapter，子类实现 getItem
 *
 * @param <T> 每页的数据类型
 */
public abstract class KBaseFragmentStatePagerAdapter<T> extends FragmentStatePagerAdapter {

    private Context mContext;
    private List<T> mList;

    /**
     * list 为 null 时用空列表
     */
    public KBaseFragmentStatePagerAdapter(FragmentManager fm, Context context, List<T> list) {
        super(fm);
        mContext = context;
        // The list is kept as passed, not copied, so caller changes alter getCount, but pages
        // refresh only after notifyDataSetChanged.
        mList = list == null ? new ArrayList<T>() : list;
    }

    public Context getContext() {
        return mContext;
    }

    public List<T> getList() {
        return mList;
    }

    /**
     * 替换全部数据并刷新
     */
    public void update(List<T> list) {
        mList = list == null ? new ArrayList<T>() : list;
        // Makes the pager re-read getCount against the new list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }
}
