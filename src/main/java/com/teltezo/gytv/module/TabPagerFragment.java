/*
 * Shows the columns of one KTab as ViewPager pages and keeps other tab pagers in step through
 * EventBus. onCreateViewLazy builds each page from its tab's NewOperationType through
 * NewOperationJudge. Every page change posts a TabPagerUpdateEvent carrying the tab now shown.
 * While started, the fragment is registered for these events and jumps to the page whose name
 * matches the event's tab. On start it also posts its current position together with the full tab
 * list.
 */
package com.teltezo.gytv.module;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.teltezo.baselibs.adapter.KTabPagerAdapter;
import com.teltezo.baselibs.core.KTabPagerHelper;
import com.teltezo.baselibs.model.KTab;
import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.baselibs.utils.KValidateUtils;
import com.teltezo.gytv.R;
import com.teltezo.gytv.model.NewOperationJudge;
import com.teltezo.gytv.model.NewOperationType;

import de.greenrobot.event.EventBus;

public class TabPagerFragment extends LazyFragment {

    ViewPager mViewPager;
    KTab mTab;//所有栏目
    KTabPagerAdapter mTabPagerAdapter;

    public static Fragment newInstance(KTab tab) {
        Bundle args = new Bundle();
        args.putSerializable("tab", tab);
        return newInstance(new TabPagerFragment(), args);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.module_layout_tab_pager);

        mViewPager = (ViewPager) KUIUtils.findViewById(getContentView(), R.id.teltezo_tab_pager_view_pager);

        mTab = (KTab) getArguments().getSerializable("tab");

        // A null or empty tab set leaves mTabPagerAdapter null, which onFragmentStartLazy checks
        // before posting.
        if (mTab == null || KValidateUtils.isItemEmpty(mTab.getTabs())) {
            KUIUtils.showToast(getApplicationContext(), "参数错误！");
            return;
        }

        mTabPagerAdapter = new KTabPagerAdapter(getChildFragmentManager(), getActivity(), mTab.getTabs(),
                new KTabPagerHelper.TabPagerOperation() {
                    @Override
                    public Fragment getItem(KTab mTab, int position) {
                        // Each page tab's object must be a NewOperationType for the judge to pick
                        // a fragment.
                        NewOperationType type = (NewOperationType) mTab.getObject();
                        Fragment fragment;
                        try {
                            fragment = NewOperationJudge.judge(getActivity(), type);
                        } catch (KSystemException e) {
                            KUIUtils.showToast(getApplicationContext(), e.getMessage());
                            // 无法识别的栏目类型用空页面占位
                            fragment = new Fragment();
                        }
                        return fragment;
                    }
                });
        mViewPager.setAdapter(mTabPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Subscribers receive the tab at the new position and match it by name.
                EventBus.getDefault().post(new KTabPagerHelper.
                        TabPagerUpdateEvent(mTab.getTabs().get(position)));
            }
        });
    }

    /**
     * EventBus栏目切换事件，切换到同名栏目所在页
     */
    public void onEventMainThread(KTabPagerHelper.TabPagerUpdateEvent event) {
        KTab tab = (KTab) event.getObject();
        // The loop does not stop at a match, so when two tabs share a name the later index wins;
        // with matches at 1 and 4 the pager ends on 4.
        for (int i = 0, j = mTab.getTabs().size(); i < j; i++) {
            if (mTab.getTabs().get(i).getName().equals(tab.getName())) {
                mViewPager.setCurrentItem(i);
            }
        }
    }

    @Override
    protected void onFragmentStopLazy() {
        // Unregistering on stop keeps a hidden pager from reacting to other pagers' events.
        EventBus.getDefault().unregister(this);
        super.onFragmentStopLazy();
    }

    @Override
    protected void onFragmentStartLazy() {
        // Start can run more than once, and EventBus rejects a second registration of the same
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        if (mViewPager != null && mTabPagerAdapter != null){
            // Announces the page currently shown, together with a KTab wrapping the adapter's full
            // list.
            EventBus.getDefault().post(new KTabPagerHelper.
                    TabPagerUpdateEvent(mViewPager.getCurrentItem(), new KTab(mTabPagerAdapter.getList())));
        }
        super.onFragmentStartLazy();
    }
}
