/*
 * Lets the parent change the name and relation held in the shared Util.UserInfo and sends them to
 * the server. onCreate inflates the layout and calls initActionbar, which installs the toolbar and
 * then calls initView, so the views are bound only after the toolbar is set. initView fills the
 * form from Util.UserInfo and wires the save button. save checks the input, shows a wait dialog
 * and posts with the code 10001. The handler's case 10001 closes the dialog and reads the reply;
 * when status is 1 it writes the edited values back into Util.UserInfo and closes the screen.
 */
package com.peltatix.babyonline.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.babyonline.R;
import com.peltatix.babyonline.utils.Util;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Edits the parent's own name and relation to the child (Action/edit_user).
 */
public class UserInfoModifyActivity extends BaseActivity {
    private Toolbar toolbar;
    private ImageView iv_user_head;
    private TextView tv_phone;
    private EditText et_name;
    private EditText et_relation;
    private AppCompatButton btn_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(mContext, R.layout.activity_user_info_modify, null);
        setContentView(rootView);
        initActionbar();
    }

    @Override
    public void initActionbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        super.initActionbar();
        setTitle("个人信息");
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        iv_user_head = (ImageView) findViewById(R.id.iv_user_head);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        et_name = (EditText) findViewById(R.id.et_name);
        et_relation = (EditText) findViewById(R.id.et_relation);
        btn_save = (AppCompatButton) findViewById(R.id.btn_save);

        // The head image path from Util.UserInfo is appended to the server root and drawn cropped
        // to a circle, with the default head shown until it loads.
        Glide.with(mContext).load("http://server.example/baby/" + Util.UserInfo.user_img)
                .bitmapTransform(new CropCircleTransformation(Glide.get(mContext).getBitmapPool()))
                .placeholder(R.mipmap.ic_head_normal)
                .into(iv_user_head);
        tv_phone.setText(Util.UserInfo.phone);
        et_name.setText(Util.UserInfo.name);
        et_relation.setText(Util.UserInfo.relation);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // Both values are trimmed, so input made only of spaces counts as empty and is rejected
        // before any request is made.
        String name = et_name.getText().toString().trim();
        String relation = et_relation.getText().toString().trim();
        if (name.isEmpty() || relation.isEmpty()) {
            showToast("请填写姓名和与宝宝的关系");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("user_id", Util.UserInfo.user_id);
        params.put("name", name);
        params.put("relation", relation);
        showWaitDialog("正在保存...");
        // The code 10001 passed here is the one the handler switches on to recognise this reply.
        Post("http://server.example/baby/index.php/Index/Action/edit_user", params, handler, 10001);
    }

    private void showToast(String text) {
        Toast toast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The wait dialog opened in save is dismissed first for every message, whatever its code,
     * before the code is examined.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            dismissWaitDialog();
            switch (msg.what) {
                case 10001: {
                    // The reply text is parsed as a JSON object. Status 1 means success; any other
                    // value keeps the screen open and shows the server's "msg", or a fixed failure
                    // text when msg is absent.
                    JSONObject rootObject = JSON.parseObject(msg.obj.toString());
                    if (rootObject.getIntValue("status") == 1) {
                        // Util.UserInfo changes only after the server confirms, so a failed save
                        // leaves the stored name and relation as they were.
                        Util.UserInfo.name = et_name.getText().toString().trim();
                        Util.UserInfo.relation = et_relation.getText().toString().trim();
                        showToast("保存成功");
                        finish();
                    } else {
                        showToast(rootObject.getString("msg") == null ? "保存失败" : rootObject.getString("msg"));
                    }
                    break;
                }
            }
        }
    };
}
