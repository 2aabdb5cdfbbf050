/*
 * Validates a phone number and stores it as the new login before restarting the home screen.
 * login() is the only action. It rejects anything that is not a 1 followed by ten digits and wipes
 * the stored login through Util.clearLogin. It then puts the phone into Util.UserInfo, saves it,
 * starts BabeParentMainActivity with CLEAR_TOP and finishes itself.
 */
package com.peltatix.babyonline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.peltatix.babyonline.R;
import com.peltatix.babyonline.utils.Util;

/**
 * Activation: the parent enters the phone number the kindergarten registered. The number is saved
 * and the home screen is started again, whose checkLogin() binds it to this phone (Action/logo).
 */
public class LoginActivity extends BaseActivity {
    private Toolbar toolbar;
    private EditText et_phone;
    private AppCompatButton btn_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(mContext, R.layout.activity_login, null);
        setContentView(rootView);
        initActionbar();
    }

    @Override
    public void initActionbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        super.initActionbar();
        setTitle("激活账号");
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        et_phone = (EditText) findViewById(R.id.et_phone);
        btn_login = (AppCompatButton) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        String phone = et_phone.getText().toString().trim();
        // Whole-string match: eleven digits starting with 1. Spaces around the number were already
        // removed by trim.
        if (!phone.matches("1\\d{10}")) {
            Toast toast = Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        // Clearing first means the saved record holds the new phone and none of an earlier
        // account's data.
        Util.clearLogin();
        Util.UserInfo.phone = phone;
        Util.saveLoginInfo(mContext);
        Intent intent = new Intent(mContext, BabeParentMainActivity.class);
        // CLEAR_TOP finishes the activities stacked above an existing home screen, so the user
        // lands on it. finish() below keeps this screen off the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
