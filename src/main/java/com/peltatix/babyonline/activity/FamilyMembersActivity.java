/*
 * Shows the selected child in a FamilyMemberPanel above a pager of the family members bound to
 * that child. initView first builds the empty list and its adapter. It then fills the panel from
 * the matching entry of Util.babyList without a network call, and refresh posts the user and child
 * ids to Action/family. updatePage changes the list contents in place, because the adapter holds
 * that same list, and swaps the pager for an empty-state text when nothing comes back.
 */
package com.peltatix.babyonline.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.babyonline.R;
import com.peltatix.babyonline.adapter.FamilyMemberAdapter;
import com.peltatix.babyonline.bean.Baby;
import com.peltatix.babyonline.bean.Family;
import com.peltatix.babyonline.fragment.FamilyMemberPanel;
import com.peltatix.babyonline.utils.Util;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * The selected child's card (FamilyMemberPanel) over the family members bound to that child, one
 * per page.
 */
public class FamilyMembersActivity extends BaseActivity {
    private Toolbar toolbar;
    private ViewPager mViewPager;
    private TextView internalEmpty;
    FamilyMemberPanel familyMemberPanel;
    FamilyMemberAdapter familyMemberAdapter;
    /**
     * Shared with familyMemberAdapter and only cleared and refilled, never reassigned, so
     * notifyDataSetChanged sees the new entries.
     */
    List<Family> familyList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(mContext, R.layout.activity_family_members, null);
        setContentView(rootView);
        initActionbar();
    }

    @Override
    public void initActionbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        super.initActionbar();
        setTitle("家庭成员");
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        familyList = new ArrayList<>();
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        internalEmpty = (TextView) findViewById(R.id.internalEmpty);
        familyMemberAdapter = new FamilyMemberAdapter(familyList);
        mViewPager.setAdapter(familyMemberAdapter);

        // The panel is declared in the layout, so its views exist once setContentView has run.
        familyMemberPanel = (FamilyMemberPanel) getSupportFragmentManager().findFragmentById(R.id.family_member_panel);
        // If no child matches the selected student_id, the panel keeps its layout defaults.
        for (Baby baby : Util.babyList) {
            if (TextUtils.equals(Util.UserInfo.student_id, baby.getSid())) {
                showBaby(baby);
                break;
            }
        }
        refresh();
    }

    private void showBaby(Baby baby) {
        Glide.with(mContext).load("http://media.example/baby/" + baby.getSimg())
                .placeholder(R.mipmap.ic_head_normal)
                .into(familyMemberPanel.getIv_user_head());
        // The same picture is loaded twice: sharp into the head view, and blurred with radius 5
        // into the background.
        Glide.with(mContext).load("http://media.example/baby/" + baby.getSimg())
                .bitmapTransform(new BlurTransformation(mContext, Glide.get(mContext).getBitmapPool(), 5))
                .into(familyMemberPanel.getIv_background());
        familyMemberPanel.getTv_username().setText(baby.getName());
        // Only sex 1 shows the male label; null or any other value shows the female one.
        familyMemberPanel.getTv_gender().setText(baby.getSex() != null && baby.getSex() == 1 ? "男" : "女");
        familyMemberPanel.getTv_age().setText(baby.getAge() == null ? "" : baby.getAge().toString());
        familyMemberPanel.getTv_school().setText(baby.getSchool_name());
        // The phone shown is the account's own, not a value from the child record.
        familyMemberPanel.getTv_phone().setText(Util.UserInfo.phone);
    }

    private void refresh() {
        RequestParams params = new RequestParams();
        params.put("user_id", Util.UserInfo.user_id);
        params.put("student_id", Util.UserInfo.student_id);
        Post("http://server.example/baby/index.php/Index/Action/family", params, handler, 10001);
    }

    private void updatePage(String data) {
        JSONObject rootObject = JSON.parseObject(data);
        // Cleared before parsing, so a reply without list empties the pager instead of keeping old
        // members.
        familyList.clear();
        if (rootObject.get("list") != null) {
            familyList.addAll(JSON.parseArray(rootObject.getString("list"), Family.class));
        }
        familyMemberAdapter.notifyDataSetChanged();
        if (familyList.isEmpty()) {
            mViewPager.setVisibility(View.GONE);
            internalEmpty.setVisibility(View.VISIBLE);
            internalEmpty.setText("没有家庭成员");
        } else {
            mViewPager.setVisibility(View.VISIBLE);
            internalEmpty.setVisibility(View.GONE);
        }
    }

    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 10001:
                    updatePage(msg.obj.toString());
                    break;
            }
        }
    };
}
