/*
 * Builds a fragment page for each KTab in the list: page titles come from each tab's name, and
 * getItem delegates creation to the supplied TabPagerOperation with the tab and its position.
 */
package com.teltezo.baselibs.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.teltezo.baselibs.core.KTabPagerHelper;
import com.teltezo.baselibs.model.KTab;

import java.util.List;

/**
 * 标签页适配器：标题取标签名，页面由 TabPagerOperation 按标签创建
 */
public class KTabPagerAdapter extends KBaseFragmentStatePagerAdapter<KTab> {

    /**
     * Called for every page the pager asks for, so it must not be null.
     */
    private KTabPagerHelper.TabPagerOperation mOperation;

    public KTabPagerAdapter(FragmentManager fm, Context context, List<KTab> list, KTabPagerHelper.TabPagerOperation operation) {
        super(fm, context, list);
        mOperation = operation;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getList().get(position).getName();
    }

    @Override
    public Fragment getItem(int position) {
        return mOperation.getItem(getList().get(position), position);
    }
}
