/*
 * Builds an activity that pages between columns, with a row of radio buttons as tabs. onCreate
 * sets up the views and listeners, then init parses the intent's "code" extra as a JSON array of
 * columns on the io scheduler. It passes that Observable, bound to the activity, together with
 * columnMap to NetworkClient.validateColumn. Each returned column gets one radio button and one
 * pager page at the same index, and each button's id is that index, so checked ids and page
 * positions are interchangeable. An empty result or any error shows an error message and finishes
 * the activity.
 */
package com.teltezo.newmediabaselibs.module.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.teltezo.baselibs.adapter.KTabPagerAdapter;
import com.teltezo.baselibs.core.KTabPagerHelper;
import com.teltezo.baselibs.model.KTab;
import com.teltezo.baselibs.ui.KBaseActivity;
import com.teltezo.baselibs.ui.view.KCustomProgressDialog;
import com.teltezo.baselibs.utils.KCallback;
import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.baselibs.utils.KSystemRuntimeException;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.newmediabaselibs.R;
import com.teltezo.newmediabaselibs.module.Init;
import com.teltezo.newmediabaselibs.module.model.Column;
import com.teltezo.newmediabaselibs.module.net.NetworkClient;
import com.teltezo.newmediabaselibs.module.utils.ResponseUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import rx.Observable;
import rx.android.app.AppObservable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
* Activity delegate
*/
public class ModuleGroupModuleDelegate {
    /**
     * Log tag for getItem warnings and ResponseUtils error reports.
     */
    private final String TAG = ModuleGroupModuleDelegate.class.getSimpleName();

    private ViewPager mViewPager;
    private RadioGroup mTabs;
    private KTabPagerAdapter mTabPagerAdapter;
    /**
     * Set in onCreate and cleared by release. The network callbacks, getResources and addTabView
     * all read it.
     */
    private KBaseActivity mActivity;

    /**
     * Not cancelable, so the user cannot dismiss it while validation runs; it is closed in
     * onPostExecute.
     */
    private KCustomProgressDialog mProgressDialog ;

    public void onCreate(Bundle savedInstanceState,
                         final KBaseActivity activity,
                         Map<String, Column> columnMap) {
        this.mActivity = activity;
        activity.setContentView(R.layout.teltezo_mm_layout_module_group);
        activity.initToolBar();
        this.mViewPager = (ViewPager) activity.findViewById(R.id.teltezo_mm_module_group_view_pager);
        // Keeps up to three pages on each side of the current one alive.
        this.mViewPager.setOffscreenPageLimit(3);
        this.mTabs = (RadioGroup) activity.findViewById(R.id.teltezo_mm_module_group_tabs);

        mProgressDialog = KCustomProgressDialog.createDialog(activity,"请求数据中...");
        mProgressDialog.setCancelable(false);

        mTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Uses checkedId directly as the page position. This works only because addTabView
                // gives each button its index as its id.
                mViewPager.setCurrentItem(checkedId);
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Checks the matching button and retitles the activity from the selected page's
                // column, keeping tabs, pager and title in step.
                mTabs.check(position);
                Column column = (Column) mTabPagerAdapter.getList().get(position).getObject();
                mActivity.setMTitle(column.getName());
            }
        });

        // The "code" extra is expected to be JSON text, which init parses.
        String code = activity.getIntent().getStringExtra("code");
        init(code,columnMap);
    }

    public void release() {
        mActivity = null;
    }

    private void init(String code, Map<String, Column> columnMap) {
        Observable<List<Column>> just = Observable
                .just(code)
                .observeOn(Schedulers.io())
                .map(new Func1<String, List<Column>>() {
                    @Override
                    public List<Column> call(String columnStr) {
                        List<Column> columns = new ArrayList<Column>();
                        try {
                            JSONArray jsonArray = new JSONArray(columnStr);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String column_name = jsonArray.getJSONObject(i).getString("column_name");
                                String column_code = jsonArray.getJSONObject(i).getString("column_code");
                                int column_id = jsonArray.getJSONObject(i).getInt("column_id");
                                Column column = new Column(column_id, column_code, column_name);
                                columns.add(column);
                            }

                        } catch (Exception e) {
                            throw new KSystemRuntimeException(e);
                        }
                        return columns;
                    }
                });

        NetworkClient.get().
                validateColumn(Init.get().getUrl(), AppObservable.bindActivity(mActivity, just), columnMap, new KCallback.EmptyKCallback<List<Column>>() {

                    @Override
                    public void onPreExecute() {
                        mProgressDialog.display();
                    }

                    @Override
                    public void onSuccess(List<Column> columns) {
                        // A null or empty list is routed to sysError like a failure, which closes
                        // the activity.
                        if (columns != null && !columns.isEmpty()) {
                            KTab kTab = new KTab();
                            for (int j  = 0;j < columns.size();j++) {
                                // Button j and tab j come from the same column, so ids, tab
                                // positions and pages line up.
                                addTabView(j, columns.get(j));
                                kTab.setTabs(columns.get(j).getName(),columns.get(j));
                            }
                            mTabPagerAdapter = new KTabPagerAdapter(mActivity.getSupportFragmentManager(),
                                    mActivity,
                                    kTab.getTabs(),
                                    new KTabPagerHelper.TabPagerOperation() {
                                        @Override
                                        public Fragment getItem(KTab kTab, int position) {
                                            Fragment fragment ;
                                            try {
                                                fragment = OperationCenter.get().
                                                        moduleTypeFragment(mActivity, (Column) kTab.getObject());
                                            } catch (KSystemException e) {
                                                Log.w(TAG,e.getMessage(),e);
                                                KUIUtils.showToast(mActivity,e.getMessage());
                                                fragment = new Fragment();
                                            }
                                            return fragment ;
                                        }
                                    });
                            mViewPager.setAdapter(mTabPagerAdapter);
                            // Selects the first tab and sets the title directly from the first
                            // column.
                            select(0);
                            mActivity.setMTitle(columns.get(0).getName());
                        } else {
                            sysError(new KSystemException("columns is null "));
                        }
                    }

                    @Override
                    public void onError(KSystemException e) {
                        sysError(e);
                    }

                    @Override
                    public void onPostExecute() {
                        mProgressDialog.dismiss();
                    }
                });
    }

    /**
     * Checks the button and moves the pager together, using the shared index.
     */
    private void select(int i) {
        mTabs.check(i);
        mViewPager.setCurrentItem(i);
    }

    /**
     * Reports the error with the fallback text and finishes the activity, so the screen is never
     * left without tabs.
     */
    private void sysError(KSystemException e) {
        ResponseUtils.onError(mActivity,  TAG, e,"参数错误！");
        mActivity.finish();
    }

    /**
     * Valid only while mActivity is set, between onCreate and release.
     */
    public Resources getResources() {
        return mActivity.getResources();
    }

    /**
     * Icons cycle by index: 0 news, 1 district, 2 column, 3 news, 4 column, 5 district, 6 news.
     * This follows from checking i%3 before i%2.
     */
    private void addTabView(int i, Column column) {
        RadioButton radioButton = new RadioButton(mActivity);
        radioButton.setId(i);
        // Only the first button starts checked.
        if (i == 0) {
            radioButton.setChecked(true);
        }
        // A transparent button drawable hides the radio circle, leaving only the top icon and the
        // text.
        radioButton.setButtonDrawable(android.R.color.transparent);
        if (i%3 == 0) {
            radioButton.setCompoundDrawablesWithIntrinsicBounds(null,
                    getResources().getDrawable(R.drawable.teltezo_mm_module_group_icon_news_selector), null, null);
        } else if (i%2 == 0) {
            radioButton.setCompoundDrawablesWithIntrinsicBounds(null
                    , getResources().getDrawable(R.drawable.teltezo_mm_module_group_icon_column_selector), null, null);
        } else {
            radioButton.setCompoundDrawablesWithIntrinsicBounds(null
                    , getResources().getDrawable(R.drawable.teltezo_mm_module_group_icon_district_selector), null, null);
        }
        radioButton.setText(column.getName());
        radioButton.setTextColor(getResources().getColorStateList(R.color.teltezo_mm_module_group_text_indicator));
        // Long names scroll on a single line instead of wrapping.
        radioButton.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        radioButton.setSingleLine(true);
        radioButton.setGravity(Gravity.CENTER);

        // Every button gets weight 1, so they share the group's width equally, with 5 px of
        // horizontal margin on each side.
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(5,0,5,0);
        params.weight=1.0f;
        params.gravity=Gravity.CENTER_VERTICAL;
        mTabs.addView(radioButton, params);
    }
}
