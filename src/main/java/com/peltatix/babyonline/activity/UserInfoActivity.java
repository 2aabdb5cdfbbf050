/*
 * Loads a teacher's profile by te_id from Action/teacher_info and shows photo, name and phone,
 * with a call button. te_id is read in initActionbar before initView issues the request.
 * updatePage stores the parsed teacher in the teacher field, which the call button reads, so the
 * button does nothing until a reply with info has arrived.
 */
package com.peltatix.babyonline.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.babyonline.R;
import com.peltatix.babyonline.bean.TeacherContact;
import com.peltatix.babyonline.utils.Util;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Information of the teacher of a chat (te_id extra), with a button to call them.
 */
public class UserInfoActivity extends BaseActivity {
    private Toolbar toolbar;
    private ImageView iv_user_head;
    private TextView tv_username;
    private TextView tv_phone;
    private AppCompatButton btn_call;
    String te_id;
    /**
     * Null until the first reply that carries info; the call button checks it before use.
     */
    TeacherContact teacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(mContext, R.layout.activity_user_info, null);
        setContentView(rootView);
        initActionbar();
    }

    @Override
    public void initActionbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        super.initActionbar();
        setTitle(getString(R.string.menu_user_info));
        te_id = getIntent().getStringExtra("te_id");
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        iv_user_head = (ImageView) findViewById(R.id.iv_user_head);
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        btn_call = (AppCompatButton) findViewById(R.id.btn_call);
        btn_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both a loaded teacher and a phone number are needed; otherwise the tap is
                // ignored.
                if (teacher != null && teacher.getTe_phone() != null) {
                    // Passes Util.consultCall a prompt with the teacher's name, a tel: URI and the
                    // bare number.
                    Util.consultCall(mContext, "打电话给" + teacher.getTe_name(), "tel:" + teacher.getTe_phone(), teacher.getTe_phone());
                }
            }
        });
        refresh();
    }

    private void refresh() {
        RequestParams params = new RequestParams();
        params.put("te_id", te_id);
        params.put("user_id", Util.UserInfo.user_id);
        Post("http://server.example/baby/index.php/Index/Action/teacher_info", params, handler, 10001);
    }

    private void updatePage(String data) {
        JSONObject rootObject = JSON.parseObject(data);
        // A reply without info leaves the layout defaults in place and teacher null.
        if (rootObject.get("info") == null) {
            return;
        }
        teacher = JSON.parseObject(rootObject.getString("info"), TeacherContact.class);
        // The photo is cropped to a circle, and the placeholder head shows while it loads.
        Glide.with(mContext).load("http://server.example/baby/" + teacher.getTe_img())
                .bitmapTransform(new CropCircleTransformation(Glide.get(mContext).getBitmapPool()))
                .placeholder(R.mipmap.ic_head_normal)
                .into(iv_user_head);
        tv_username.setText(teacher.getTe_name());
        tv_phone.setText(teacher.getTe_phone());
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
