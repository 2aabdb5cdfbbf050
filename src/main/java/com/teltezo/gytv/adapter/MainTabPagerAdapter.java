/*
 * Pager adapter whose pages and titles both come from the CustomTabEntity list held by the base
 * class, with one entity per page.
 */
package com.teltezo.gytv.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.teltezo.baselibs.adapter.KBaseFragmentStatePagerAdapter;

import java.util.List;

/**
 * TabPagerAdapter
 */
public class MainTabPagerAdapter extends KBaseFragmentStatePagerAdapter<CustomTabEntity> {
    public MainTabPagerAdapter(FragmentManager fm, Context context, List<CustomTabEntity> list) {
        super(fm, context, list);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getList().get(position).getTabTitle();
    }

    @Override
    public Fragment getItem(int position) {
        // Each entity's getObject must hold a Fragment; anything else fails the cast when the
        // pager asks for that page.
        return (Fragment) getList().get(position).getObject();
    }

}
