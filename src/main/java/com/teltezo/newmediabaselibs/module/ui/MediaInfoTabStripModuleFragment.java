/*
 * Lazy fragment that shows a column's child columns as tabs over a ViewPager. onCreateViewLazy
 * inflates the layout, finds the views and builds mQuery from the "column" argument.
 * onFragmentStartLazy then requests the child columns. On success, each child gets the template
 * key "tpl_content_only" and becomes one tab, and OperationCenter builds that tab's page fragment.
 * A progress view is shown for the whole request.
 */
package com.teltezo.newmediabaselibs.module.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.teltezo.baselibs.adapter.KTabPagerAdapter;
import com.teltezo.baselibs.core.KProgressHelper;
import com.teltezo.baselibs.core.KTabPagerHelper;
import com.teltezo.baselibs.model.KTab;
import com.teltezo.baselibs.ui.KLazyFragment;
import com.teltezo.baselibs.ui.view.KCategoryTabStrip;
import com.teltezo.baselibs.utils.KCallback;
import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.newmediabaselibs.R;
import com.teltezo.newmediabaselibs.module.Init;
import com.teltezo.newmediabaselibs.module.model.Column;
import com.teltezo.newmediabaselibs.module.model.ColumnRequestParameters;
import com.teltezo.newmediabaselibs.module.model.Query;
import com.teltezo.newmediabaselibs.module.net.NetworkClient;
import com.teltezo.newmediabaselibs.module.utils.ResponseUtils;

import java.util.List;

/**
* Fragment
*/
public class MediaInfoTabStripModuleFragment extends KLazyFragment {

    private KCategoryTabStrip mCategoryTabStrip;
    private ViewPager mViewPager;

    /**
     * Shown in onPreExecute and hidden in onPostExecute, so it covers both the success and the
     * error paths.
     */
    private KProgressHelper mProgressHelper;

    private KTabPagerAdapter mTabPagerAdapter;

    /**
     * Built from the argument column's id. Only that id is read when loading.
     */
    private Query mQuery;

    /**
     * Stores the column under the "column" key that onCreateViewLazy reads.
     */
    public static Fragment newInstance(Context context,Column column) {
        MediaInfoTabStripModuleFragment f = new MediaInfoTabStripModuleFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("column", column);
        f.setArguments(bundle);
        return f;
    }


    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        setContentView(R.layout.teltezo_mm_layout_media_info_tab_strip);
        Column column = (Column) getArguments().getSerializable("column");
        if (column == null) {
            // With no column, the views and mQuery are left unset.
            KUIUtils.showToast(getActivity(),"参数错误！");
        } else {
            mProgressHelper = new KProgressHelper(getContentView());
            mCategoryTabStrip = (KCategoryTabStrip) findViewById(R.id.teltezo_mm_layout_media_info_tab_strip_view);
            mViewPager = (ViewPager) findViewById(R.id.teltezo_mm_layout_media_info_tab_strip_view_pager);
            // Keeps up to three pages on each side of the current one alive.
            mViewPager.setOffscreenPageLimit(3);
            mQuery = new Query(column.getId());
        }
    }

    @Override
    protected void onFragmentStartLazy() {
        super.onFragmentStartLazy();
        load(mQuery);
    }

    private void load(Query query) {
        NetworkClient.get().
                getChildColumn(Init.get().getUrl(),
                        getFragment(),
                        new ColumnRequestParameters(query.getIntId(),""),
                        new KCallback.EmptyKCallback<List<Column>>() {
            @Override
            public void onPreExecute() {
                mProgressHelper.VISIBLE();
            }

            @Override
            public void onSuccess(List<Column> columns) {
                KTab kTab = new KTab();
                for (Column column : columns) {
                    // Every child column is forced to this template key before OperationCenter
                    // picks its fragment.
                    column.setTpl_key("tpl_content_only");
                    // The tab title is the column name, and the column itself is the tab's object
                    // for getItem.
                    kTab.setTabs(column.getName(),column);
                }
                // The adapter uses the child fragment manager, so its pages belong to this
                // fragment.
                mTabPagerAdapter = new KTabPagerAdapter(getChildFragmentManager(),
                        getActivity(),
                        kTab.getTabs(),
                        new KTabPagerHelper.TabPagerOperation() {
                            @Override
                            public Fragment getItem(KTab kTab, int position) {
                                Fragment fragment ;
                                try {
                                    fragment = OperationCenter.get().moduleTypeFragment(getActivity(),(Column) kTab.getObject());
                                } catch (KSystemException e) {
                                    Log.e(TAG, "" ,e);
                                    KUIUtils.showToast(getActivity(),e.getMessage());
                                    fragment = new Fragment();
                                }
                                return fragment;
                            }
                        });
                // The tab strip is bound after the adapter is set, so it sees the new tabs.
                mViewPager.setAdapter(mTabPagerAdapter);
                mCategoryTabStrip.setViewPager(mViewPager);
            }

            @Override
            public void onError(KSystemException e) {
                // Errors go to ResponseUtils, and onPostExecute still hides the progress view.
                ResponseUtils.onError(getActivity(),TAG,e);
            }

            @Override
            public void onPostExecute() {
                mProgressHelper.GONE();
            }
        });
    }


}
