/*
 * Pages through Util.babyList, one BabyAdapter card per child, and opens on the child whose sid
 * equals the selected student_id.
 */
package com.peltatix.babyonline.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.peltatix.babyonline.R;
import com.peltatix.babyonline.adapter.BabyAdapter;
import com.peltatix.babyonline.utils.Util;

/**
 * The children bound to the account, one card per page, opened on the child selected at home.
 */
public class BabyActivity extends BaseActivity {
    private Toolbar toolbar;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(mContext, R.layout.activity_baby, null);
        setContentView(rootView);
        initActionbar();
    }

    @Override
    public void initActionbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        super.initActionbar();
        setTitle("我的宝宝");
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        mViewPager.setAdapter(new BabyAdapter(Util.babyList));
        // Linear search for the selected child; with no match the pager stays on page 0.
        // TextUtils.equals treats two nulls as equal, so a null student_id picks the first child
        // with a null sid.
        for (int i = 0; i < Util.babyList.size(); i++) {
            if (TextUtils.equals(Util.UserInfo.student_id, Util.babyList.get(i).getSid())) {
                mViewPager.setCurrentItem(i);
                break;
            }
        }
    }
}
