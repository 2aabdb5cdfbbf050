/*
 * Base for screens that show two fragment pages in a ViewPager, with a tab row whose first and
 * third children select them. Subclasses supply the pages through page(type): index 0 is type 1
 * and index 1 is type 2. A tap on a tab moves the pager. Every page change, by tap or by swipe,
 * goes through pageChangeListener, which marks the matching tab as selected.
 */
package com.peltatix.babyonline.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.peltatix.babyonline.R;
import com.peltatix.babyonline.adapter.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Two pages switched by tabs: pictures (type 1) and videos (type 2), each made by page(type). The
 * list adapter reaches the shown page through getFragmentList().
 */
public abstract class WonderfulPagesActivity<P extends Fragment> extends BaseActivity {
    private Toolbar toolbar;
    private ViewPager mViewPager;
    /**
     * Order matters here: index 0 is the type-1 page and index 1 the type-2 page, matching the
     * pager positions that the tabs and the listener use.
     */
    List<Fragment> fragmentList;

    protected abstract P page(int type);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(mContext, R.layout.activity_wonderful, null);
        setContentView(rootView);
        initActionbar();
    }

    @Override
    public void initActionbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        super.initActionbar();
        setTitle(getIntent().getStringExtra("title"));
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        fragmentList = new ArrayList<Fragment>();
        fragmentList.add(page(1));
        fragmentList.add(page(2));
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        mViewPager.setOnPageChangeListener(pageChangeListener);

        // Only children 0 and 2 of the tab row are wired, and child 1 gets no listener. Child 0
        // starts selected because the pager opens on page 0.
        final ViewGroup tab = (ViewGroup) findViewById(R.id.tab_wonderful);
        tab.getChildAt(0).setSelected(true);
        tab.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(0);
            }
        });
        tab.getChildAt(2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(1);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public P getFragmentList() {
        return (P) fragmentList.get(mViewPager.getCurrentItem());
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // Exactly one tab is selected at a time: position 0 selects child 0 and position 1 selects
        // child 2.
        @Override
        public void onPageSelected(int position) {
            ((ViewGroup) findViewById(R.id.tab_wonderful)).getChildAt(0).setSelected(position == 0);
            ((ViewGroup) findViewById(R.id.tab_wonderful)).getChildAt(2).setSelected(position == 1);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
}
