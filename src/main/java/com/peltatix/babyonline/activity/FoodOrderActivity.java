/*
 * Loads the week's menu for the child's class and shows one FoodOrderPanel per day in a tabbed
 * pager. initView shows the progress view and calls refresh, which posts class and child ids to
 * Action/food with code 10001. updatePage builds the panels and tab titles from the reply's list
 * in its order, then selects the tab whose week number matches today. The handler drops replies
 * once the screen is finishing, and hides the progress view on code 404.
 */
package com.peltatix.babyonline.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.babyonline.R;
import com.peltatix.babyonline.adapter.FragmentPagerAdapter;
import com.peltatix.babyonline.fragment.FoodOrderPanel;
import com.peltatix.babyonline.utils.Util;
import com.loopj.android.http.RequestParams;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The week's menu of the child's class (Action/food): one FoodOrderPanel per day, tabs named by
 * the day, opened on today.
 */
public class FoodOrderActivity extends BaseActivity {
    /**
     * Indexed by week number minus one, so 1 is Monday and 7 is Sunday.
     */
    private static final String[] WEEK_NAMES = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    private Toolbar toolbar;
    private ViewPager mViewPager;
    private SmartTabLayout mSmartTabLayout;
    private LinearLayout progressContainer;
    private TextView internalEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(mContext, R.layout.activity_food_order, null);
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
        mSmartTabLayout = (SmartTabLayout) findViewById(R.id.viewpagertab);
        progressContainer = (LinearLayout) findViewById(R.id.progressContainer);
        internalEmpty = (TextView) findViewById(R.id.internalEmpty);
        progressContainer.setVisibility(View.VISIBLE);
        internalEmpty.setVisibility(View.GONE);
        refresh();
    }

    private void refresh() {
        RequestParams params = new RequestParams();
        // classes_id is sent only when a class id is known; student_id is put in every request.
        if (Util.UserInfo.class_id != null) {
            params.put("classes_id", Util.UserInfo.class_id.toString());
        }
        params.put("student_id", Util.UserInfo.student_id);
        Post("http://server.example/baby/index.php/Index/Action/food", params, handler, 10001);
    }

    private void updatePage(String data) {
        JSONObject rootObject = JSON.parseObject(data);
        JSONArray list = rootObject.getJSONArray("list");
        progressContainer.setVisibility(View.GONE);
        // A missing or empty list shows the empty text and leaves the pager without an adapter.
        if (list == null || list.isEmpty()) {
            internalEmpty.setVisibility(View.VISIBLE);
            internalEmpty.setText("本周没有食谱");
            return;
        }
        List<Fragment> fragmentList = new ArrayList<Fragment>();
        List<String> titleList = new ArrayList<String>();
        // Calendar counts from Sunday (1); the server's week counts from Monday (1).
        String today = String.valueOf((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1);
        // Stays 0, the first tab, when no day in the list matches today; with repeated week values
        // the last match wins.
        int current = 0;
        for (int i = 0; i < list.size(); i++) {
            String week = list.getJSONObject(i).getString("week");
            // Each panel receives its day's object as a JSON string.
            fragmentList.add(new FoodOrderPanel(list.getJSONObject(i).toJSONString()));
            titleList.add(weekName(week));
            if (today.equals(week)) {
                current = i;
            }
        }
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), fragmentList, titleList));
        // The tab strip is bound after the adapter is set, so it takes its titles from this
        // adapter.
        mSmartTabLayout.setViewPager(mViewPager);
        mViewPager.setCurrentItem(current);
    }

    private String weekName(String week) {
        try {
            // Example: "3" gives index 2. An index out of range such as "0" or "8", and
            // non-numeric or null text, all throw. Each is caught, and the raw week value becomes
            // the title.
            return WEEK_NAMES[Integer.parseInt(week) - 1];
        } catch (Exception e) {
            return week;
        }
    }

    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // Replies that arrive after finish() are dropped, so no view of a closing screen is
            // touched.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 10001:
                    updatePage(msg.obj.toString());
                    break;
                case 404:
                    progressContainer.setVisibility(View.GONE);
                    break;
            }
        }
    };
}
