/*
 * Collects a family member's name, relation and phone, checks them locally, then posts them with
 * the account's user and child ids to Action/add_family. save() is the only path to the request,
 * and it stops at the first failed check with a centred toast. The handler closes the wait dialog
 * opened by save() on every message. On code 10001 it finishes the screen if status is 1, or shows
 * the server's msg otherwise.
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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.babyonline.R;
import com.peltatix.babyonline.utils.Util;
import com.loopj.android.http.RequestParams;

/**
 * Main account only: binds another family member's phone number to the selected child
 * (Action/add_family); that member can then activate the app with the number.
 */
public class AddOtherUserActivity extends BaseActivity {
    private Toolbar toolbar;
    private EditText et_name;
    private EditText et_relation;
    private EditText et_phone;
    private AppCompatButton btn_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(mContext, R.layout.activity_add_other_user, null);
        setContentView(rootView);
        initActionbar();
    }

    @Override
    public void initActionbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        super.initActionbar();
        setTitle("添加家庭成员");
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        et_name = (EditText) findViewById(R.id.et_name);
        et_relation = (EditText) findViewById(R.id.et_relation);
        et_phone = (EditText) findViewById(R.id.et_phone);
        btn_save = (AppCompatButton) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // All three fields are trimmed, so input made only of spaces counts as empty.
        String name = et_name.getText().toString().trim();
        String relation = et_relation.getText().toString().trim();
        String phone = et_phone.getText().toString().trim();
        if (name.isEmpty() || relation.isEmpty()) {
            showToast("请填写称呼和与宝宝的关系");
            return;
        }
        // matches() checks the whole string: a 1 followed by exactly ten digits, eleven in all.
        // Twelve digits or a leading 0 fail.
        if (!phone.matches("1\\d{10}")) {
            showToast("请输入正确的手机号");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("user_id", Util.UserInfo.user_id);
        // The member is bound to whichever child is selected in Util.UserInfo at the moment of
        // saving.
        params.put("student_id", Util.UserInfo.student_id);
        params.put("ass_name", name);
        params.put("ass_relation", relation);
        params.put("as_phone", phone);
        showWaitDialog("正在提交...");
        Post("http://server.example/baby/index.php/Index/Action/add_family", params, handler, 10001);
    }

    private void showToast(String text) {
        Toast toast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // Dismissed before the switch, so the dialog closes for any reply code, not only
            // 10001.
            dismissWaitDialog();
            switch (msg.what) {
                case 10001: {
                    JSONObject rootObject = JSON.parseObject(msg.obj.toString());
                    // getIntValue yields 0 when status is absent, which lands in the failure
                    // branch.
                    if (rootObject.getIntValue("status") == 1) {
                        showToast("添加成功");
                        finish();
                    } else {
                        // Falls back to the generic failure text when the reply has no msg.
                        showToast(rootObject.getString("msg") == null ? "添加失败" : rootObject.getString("msg"));
                    }
                    break;
                }
            }
        }
    };
}
