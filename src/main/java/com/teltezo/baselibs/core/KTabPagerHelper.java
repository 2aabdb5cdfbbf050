/*
 * Binds a ViewPager, and an optional KCategoryTabStrip, found in a view by fixed ids, then puts a
 * pager adapter on them. init or attach must run before setAdapter or setOriginalAdapter, since
 * the pager is null until then. setAdapter builds a KTabPagerAdapter from the tab list and passes
 * it through setOriginalAdapter, which sets it on the pager and then re-binds the strip.
 */
package com.teltezo.baselibs.core;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.teltezo.baselibs.R;
import com.teltezo.baselibs.adapter.KTabPagerAdapter;
import com.teltezo.baselibs.model.KTab;
import com.teltezo.baselibs.ui.view.KCategoryTabStrip;

import java.util.List;

/**
 * 标签页：布局中 id 为 teltezo_tab_pager_view_pager 的 ViewPager，和可选的 id 为 teltezo_tab_pager_tab_strip
 * 的 KCategoryTabStrip（显示各页标题）
 */
public class KTabPagerHelper {

    private ViewPager mViewPager;
    private KCategoryTabStrip mTabStrip;
    private KTabPagerAdapter mTabPagerAdapter;

    public KTabPagerHelper() {
    }

    /**
     * Same as the public constructor, returned for call chaining.
     */
    public static KTabPagerHelper with() {
        return new KTabPagerHelper();
    }

    /**
     * 从 View 中查找控件，ViewPager 必须存在
     */
    public KTabPagerHelper init(@NonNull View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.teltezo_tab_pager_view_pager);
        // The strip may be missing and then stays null; only a missing pager is an error.
        mTabStrip = (KCategoryTabStrip) view.findViewById(R.id.teltezo_tab_pager_tab_strip);
        if (mViewPager == null) {
            throw new IllegalArgumentException("ViewPager R not find");
        }
        return this;
    }

    /**
     * 从 Activity 中查找控件
     */
    public KTabPagerHelper attach(@NonNull Activity activity) {
        // Searches the whole window's view tree for both ids.
        return init(activity.getWindow().getDecorView());
    }

    /**
     * 用标签列表创建适配器并显示，每页的 Fragment 由 operation 创建
     */
    public KTabPagerAdapter setAdapter(FragmentManager fm, Context context, List<KTab> tabs, TabPagerOperation operation) {
        mTabPagerAdapter = new KTabPagerAdapter(fm, context, tabs, operation);
        setOriginalAdapter(mTabPagerAdapter);
        return mTabPagerAdapter;
    }

    /**
     * 直接设置 ViewPager 的适配器，并刷新标签条
     */
    public void setOriginalAdapter(PagerAdapter adapter) {
        if (adapter instanceof KTabPagerAdapter) {
            // Only a KTabPagerAdapter replaces the stored one; any other adapter leaves
            // getTabPagerAdapter returning the earlier value.
            mTabPagerAdapter = (KTabPagerAdapter) adapter;
        }
        mViewPager.setAdapter(adapter);
        if (mTabStrip != null) {
            // The strip is re-bound after the adapter is set, so it gets the pager with its new
            // adapter.
            mTabStrip.setViewPager(mViewPager);
        }
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public KCategoryTabStrip getTabStrip() {
        return mTabStrip;
    }

    public KTabPagerAdapter getTabPagerAdapter() {
        return mTabPagerAdapter;
    }

    /**
     * 按标签创建页面
     */
    public interface TabPagerOperation {
        /**
         * Called with each tab and its page index to build that page's Fragment.
         */
        Fragment getItem(KTab tab, int position);
    }

    /**
     * 标签页切换事件（EventBus）：object 为标签（KTab）或页面名称，position 为当前页
     */
    public static class TabPagerUpdateEvent {
        private int position;
        private Object object;

        public TabPagerUpdateEvent(Object object) {
            // Defaults the page position to 0.
            this(0, object);
        }

        public TabPagerUpdateEvent(int position, Object object) {
            this.position = position;
            this.object = object;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public Object getObject() {
            return object;
        }

        public void setObject(Object object) {
            this.object = object;
        }
    }
}
