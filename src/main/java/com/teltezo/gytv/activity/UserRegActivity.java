/*
 * Runs the registration screen. The phone number arrives in the "phoneNumber" intent extra and is
 * shown in a text view. The register button validates the phone, nickname and both passwords, and
 * then UserRegistTask sends the request in the background and opens the login screen on success.
 * The button stays disabled while a request runs and is enabled again when its result arrives.
 */
package com.teltezo.gytv.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltezo.activity.KBaseActivity;
import com.teltezo.gytv.R;
import com.teltezo.gytv.model.YoyoUserRsp;
import com.teltezo.gytv.net.YoyoPortal;
import com.teltezo.gytv.util.GytvUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserRegActivity extends KBaseActivity implements View.OnClickListener {
    private TextView title;
    private EditText passwordEx;
    private EditText suPassworedEx;
    private EditText nickNameEx;
    private TextView reg;
	private TextView header_txt_title;
	private ImageView header_btn_back;
	private ImageView back;
	private TextView user_reg_edit_mobile;


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_reg);
		// title and header_txt_title both look up title_gy, and back and header_btn_back both look
		// up back_gy, so each pair refers to the same view.
		header_txt_title = (TextView) findViewById(R.id.title_gy);
		back = (ImageView) findViewById(R.id.back_gy);
        title = (TextView) findViewById(R.id.title_gy);
		back.setOnClickListener(this);


        reg = (TextView) findViewById(R.id.user_reg_btn_reg);


		header_btn_back = (ImageView) findViewById(R.id.back_gy);
		nickNameEx = (EditText) findViewById(R.id.user_reg_edit_nickname);
		passwordEx = (EditText) findViewById(R.id.user_reg_edit_password);
		suPassworedEx = (EditText) findViewById(R.id.user_reg_edit_password_re);
		user_reg_edit_mobile = (TextView) findViewById(R.id.user_reg_edit_mobile);
		user_reg_edit_mobile.setText(getIntent().getStringExtra("phoneNumber"));

		header_txt_title.setText("注册");
        header_btn_back.setOnClickListener(this);
        reg.setOnClickListener(this);
    }

	/**
	 * Accepts exactly 11 digits that start with 13 plus any digit, 15 plus any digit but 4, or 18
	 * plus any digit but 1 or 4; for example, 13812345678 matches but 15412345678 does not.
	 */
	public static boolean isPhoneNum(String phone){
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[^1^4,\\D]))\\d{8}$");
		Matcher m = p.matcher(phone);
		return m.matches();
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
			case R.id.back_gy:
				onBackPressed();
				break;
            case R.id.header_btn_back:
                onBackPressed();
                break;

            case R.id.user_reg_btn_reg:
                String nickName = nickNameEx.getText().toString().trim();
                String password = passwordEx.getText().toString().trim();
                String suPassword = suPassworedEx.getText().toString().trim();
                String phone = user_reg_edit_mobile.getText().toString().trim();

				// The checks run in order and only the first failure is shown: phone format, a
				// non-empty nickname, a password of at least 6 characters after trimming ("abc12"
				// fails), and then a confirmation equal to the password.
				if(!isPhoneNum(phone)){
					Toast.makeText(UserRegActivity.this, "手机号格式不对", Toast.LENGTH_SHORT).show();
				}else if (nickName.equals("")) {
                    Toast.makeText(UserRegActivity.this, "请输入昵称", Toast.LENGTH_SHORT).show();
				}else if(password.length()<6){
					Toast.makeText(UserRegActivity.this, "请输入6位以上密码", Toast.LENGTH_SHORT).show();
				}else if(!suPassword.equals(password)){
					Toast.makeText(UserRegActivity.this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
				}else {
					// The arguments go in the order the task reads them: phone, password, nickname
					// and the sex flag "1"; the button is disabled until onPostExecute enables it
					// again, so taps do not start a second request in the meantime.
					new UserRegistTask().execute(phone, password, nickName, "1");
					reg.setEnabled(false);
				}

                break;

            default:
                break;
        }

    }

    private class UserRegistTask extends AsyncTask<String, String, YoyoUserRsp> {
        @Override
        protected YoyoUserRsp doInBackground(String... params) {

            YoyoUserRsp rsp = null;
            // With fewer than four arguments no request is made and null is passed on; the fourth
            // argument is parsed into the int sex value.
            if (params.length >= 4) {

                String acct = params[0];
                String password = params[1];
                String nickname = params[2];
                int sex = Integer.parseInt(params[3]);

                Log.d("ooo注册请求", acct);
                rsp = YoyoPortal.user_regist(acct, password, nickname, sex);
            }
            return rsp;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog opened here is closed first thing in onPostExecute.
            GytvUtil.startProgressDialog(UserRegActivity.this, "请稍候，注册中...");
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(YoyoUserRsp result) {
            GytvUtil.stopProgressDialog();
			reg.setEnabled(true);
            Log.d("ooo注册结果", result.error_code + result.err_msg);
            // An error_code of 0 counts as success and leads to the login screen; any other code
            // shows the server's err_msg in a dialog and leaves the user on this form.
            if (result.error_code == 0) {// 注册成功后登入
                Toast.makeText(UserRegActivity.this, "注册成功", Toast.LENGTH_LONG).show();

                Intent intent=new Intent();
                intent.setClass(UserRegActivity.this,UserLoginActivity.class);
                startActivity(intent);
            } else {
                new AlertDialog.Builder(UserRegActivity.this).setMessage(result.err_msg).show();
            }
            super.onPostExecute(result);
        }
    }

}
