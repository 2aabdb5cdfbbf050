/*
 * Feeds a ViewPager from a caller-built fragment list: position n shows fragmentList.get(n) and,
 * when a title list was passed, titleList.get(n) labels that page.
 */
package com.peltatix.babyonline.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pager over a fixed list of fragments; the titles, when given, label the tabs.
 */
public class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    List<Fragment> fragmentList;
    List<String> titleList;

    public FragmentPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        // Without titles, getPageTitle returns null for every page.
        this(fm, fragmentList, null);
    }

    public FragmentPagerAdapter(FragmentManager fm, List<Fragment> fragmentList, List<String> titleList) {
        super(fm);
        // Both lists are kept as passed, not copied, so caller changes show up in getCount and
        // getItem; titleList must be at least as long as fragmentList or getPageTitle throws.
        this.fragmentList = fragmentList;
        this.titleList = titleList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList == null ? null : titleList.get(position);
    }
}
