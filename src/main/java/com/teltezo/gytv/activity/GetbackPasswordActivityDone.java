/*
 * Final step of recovering a password by phone: reads a new password and its confirmation,
 * requires at least 6 characters after trimming and equal entries, then sends it through
 * YoyoPortal.find_pwd in ModifyPwdTask. If error_code is 0, the login screen is opened with a
 * toast asking the user to sign in again. Otherwise the server's err_msg is shown in an
 * AlertDialog.
 */
package com.teltezo.gytv.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltezo.gytv.R;
import com.teltezo.gytv.model.YoyoUserRsp;
import com.teltezo.gytv.net.YoyoPortal;

/**
 * 手机找回修改密码--完成
 */
public class GetbackPasswordActivityDone extends Activity implements View.OnClickListener {

    private TextView done;
    private ImageView header_btn_back;
    private TextView header_txt_title;
    private EditText newPwdEx, surePwdEx;
    /**
     * Read from the fields again on every tap of done.
     */
    private String newPwd, surePwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_getback_password_done);
        done = (TextView) findViewById(R.id.done);
        header_btn_back = (ImageView) findViewById(R.id.back_gy);
        header_txt_title = (TextView) findViewById(R.id.title_gy);
        newPwdEx = (EditText) findViewById(R.id.newPwd);
        surePwdEx = (EditText) findViewById(R.id.surePwd);
        header_txt_title.setText("找回密码");
        done.setOnClickListener(this);
        header_btn_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //完成操作
            case R.id.done:
                newPwd = newPwdEx.getText().toString().trim();
                surePwd = surePwdEx.getText().toString().trim();
                // The length is measured after trimming, so surrounding spaces don't count; "
                // abc12 " is 5 characters and is rejected.
                if (newPwd != null && surePwd != null && newPwd.length() >= 6) {
                    // Both values are trimmed, so spaces typed only at the ends do not cause a
                    // mismatch.
                    if (newPwd.equals(surePwd)) {
                        new ModifyPwdTask().execute(newPwd);
                    } else {
                        Toast.makeText(GetbackPasswordActivityDone.this, "2次输入密码不一致", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(GetbackPasswordActivityDone.this, "请输入6位以上密码", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.back_gy:
                onBackPressed();
                break;
        }
    }

    private class ModifyPwdTask extends AsyncTask<String, String, YoyoUserRsp> {
        @Override
        protected YoyoUserRsp  doInBackground(String... params) {
            YoyoUserRsp rsp = null;
            // rsp stays null when no argument is given; the done click always passes one.
            if (params.length >= 1) {
                String newPwd = params[0];
                rsp = YoyoPortal.find_pwd(newPwd);
            }
            return rsp;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(YoyoUserRsp result) {

            // error_code 0 means the change succeeded.
            if (result.error_code == 0) {
                // This screen is not finished here; the login activity is started on top of it.
                Intent intent = new Intent(GetbackPasswordActivityDone.this, UserLoginActivity.class);
                startActivity(intent);
                Toast.makeText(GetbackPasswordActivityDone.this, "密码修改成功,请重新登录", Toast.LENGTH_SHORT).show();
            } else {

                new AlertDialog.Builder(GetbackPasswordActivityDone.this).setMessage(result.err_msg).show();
            }
            super.onPostExecute(result);

        }
    }
}
