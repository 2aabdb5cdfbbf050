/*
 * Loads the activities of the child's kindergarten and shows them in a DynamicActionPanel
 * fragment. initView shows the progress view, then refresh posts user and child ids to
 * Action/activity with code 10001. updatePage hides the progress view. It then either shows the
 * empty text or puts a new panel built from activiceList into fragment_container. The handler
 * drops replies once the screen is finishing, and hides the progress view on code 404.
 */
package com.peltatix.babyonline.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.babyonline.R;
import com.peltatix.babyonline.bean.Activice;
import com.peltatix.babyonline.fragment.DynamicActionPanel;
import com.peltatix.babyonline.utils.Util;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Kindergarten dynamics: loads the activities of the child's kindergarten (Action/activity) and
 * shows them in a DynamicActionPanel.
 */
public class KindergartenDynamicActivity extends BaseActivity {
    private Toolbar toolbar;
    private LinearLayout progressContainer;
    private TextView internalEmpty;
    /**
     * Reused across replies: updatePage clears and refills it, then hands it to a new panel.
     */
    List<Activice> activiceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(mContext, R.layout.activity_kindergarten_dynamic, null);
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
        activiceList = new ArrayList<>();
        progressContainer = (LinearLayout) findViewById(R.id.progressContainer);
        internalEmpty = (TextView) findViewById(R.id.internalEmpty);
        progressContainer.setVisibility(View.VISIBLE);
        internalEmpty.setVisibility(View.GONE);
        refresh();
    }

    private void refresh() {
        RequestParams params = new RequestParams();
        params.put("user_id", Util.UserInfo.user_id);
        params.put("student_id", Util.UserInfo.student_id);
        Post("http://server.example/baby/index.php/Index/Action/activity", params, handler, 10001);
    }

    private void updatePage(String data) {
        JSONObject rootObject = JSON.parseObject(data);
        activiceList.clear();
        // With no list in the reply, activiceList stays empty and the empty text is shown.
        if (rootObject.get("list") != null) {
            activiceList.addAll(JSON.parseArray(rootObject.getString("list"), Activice.class));
        }
        progressContainer.setVisibility(View.GONE);
        if (activiceList.isEmpty()) {
            internalEmpty.setVisibility(View.VISIBLE);
            internalEmpty.setText("没有幼儿园动态");
        } else {
            // replace drops any earlier panel, so a repeated refresh leaves one panel.
            // commitAllowingStateLoss lets the commit run even when the reply arrives after the
            // activity state was saved.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new DynamicActionPanel(activiceList))
                    .commitAllowingStateLoss();
        }
    }

    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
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
