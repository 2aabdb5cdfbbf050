/*
 * Serves one KLanternSlidesFragment for each KLanternSlides entry in the list, using each entry's
 * name as its page title.
 */
package com.teltezo.baselibs.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.teltezo.baselibs.model.KLanternSlides;
import com.teltezo.baselibs.ui.KLanternSlidesFragment;

import java.util.List;

/**
 * 幻灯Fragment适配器
 */
public class KLanternSlidesPagerAdapter extends KBaseFragmentStatePagerAdapter<KLanternSlides> {
    public KLanternSlidesPagerAdapter(FragmentManager fm, Context context, List<KLanternSlides> list) {
        super(fm, context, list);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Returns an empty title instead of indexing when the list is null or empty.
        return getList() == null || getList().isEmpty() ? "" : getList().get(position).getName();
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment from the entry at position on each call.
        return KLanternSlidesFragment.newInstance(getList().get(position));
    }
}
