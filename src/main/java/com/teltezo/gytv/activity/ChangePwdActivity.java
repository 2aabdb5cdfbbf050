/*
 * Lets the user change their password. On submit it checks the three fields and, if they pass,
 * runs ChgpwdTask, which calls YoyoPortal.chg_pwd in the background. The result appears in a
 * popup, and a Handler message posted 1.5 s later decides what follows: code 1 closes the screen
 * and opens UserLoginActivity, code 2 only dismisses the popup, and code 0 dismisses it and goes
 * back.
 */
package com.teltezo.gytv.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.teltezo.activity.KBaseActivity;
import com.teltezo.gytv.R;
import com.teltezo.gytv.model.YoyoUserRsp;
import com.teltezo.gytv.net.YoyoPortal;
import com.teltezo.gytv.util.GytvUtil;

public class ChangePwdActivity extends KBaseActivity implements View.OnClickListener{

	
	private EditText oldPwdEx,newPwdEx,surePwdEx;
	private TextView user_passw_btn_commit;
	private LinearLayout linear_change_pwd;
	private ImageView back_gy;
	private TextView title_gy;

	private String oldPwd,newPwd,surePwd;
	/**
	 * Set by showPopUp and dismissed by the Handler, which always acts on the most recent popup.
	 */
	public PopupWindow popupWindow;

	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_change_password);
		
		linear_change_pwd=(LinearLayout) findViewById(R.id.linear_change_pwd);
		oldPwdEx=(EditText) findViewById(R.id.oldPwd);
		newPwdEx=(EditText) findViewById(R.id.newPwd);
		surePwdEx=(EditText) findViewById(R.id.surePwd);
		back_gy=(ImageView) findViewById(R.id.back_gy);
		title_gy=(TextView) findViewById(R.id.title_gy);

		user_passw_btn_commit=(TextView) findViewById(R.id.user_passw_btn_commit);
		title_gy.setText("修改密码");
		
		back_gy.setOnClickListener(this);
		user_passw_btn_commit.setOnClickListener(this);
		// Message codes: 0 = dismiss and go back, 1 = dismiss, finish and open login, 2 = dismiss
		// only.
		mHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				if(msg.what==0){
					if(popupWindow!=null){
						popupWindow.dismiss();
					}
					onBackPressed();
				}else if(msg.what==1){
					// The finish-and-login step runs only if a popup exists.
					if(popupWindow!=null){
						popupWindow.dismiss();
						finish();
						Intent intent = new Intent(ChangePwdActivity.this, UserLoginActivity.class);
						startActivity(intent);
					}
				}else if(msg.what == 2){
					if(popupWindow!=null){
						popupWindow.dismiss();
					}
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_passw_btn_commit:
			//下面提交
			oldPwd=oldPwdEx.getText().toString().trim();
			newPwd=newPwdEx.getText().toString().trim();
			surePwd=surePwdEx.getText().toString().trim();
			if(oldPwd==null||oldPwd.length()<6){
				Toast.makeText(ChangePwdActivity.this, "请正确输入6位以上密码", Toast.LENGTH_SHORT).show();
				break;
			}
			if(newPwd==null||newPwd.length()<6){
				Toast.makeText(ChangePwdActivity.this, "请正确输入6位以上新密码", Toast.LENGTH_SHORT).show();
				break;
			}
			// The confirmation must equal the trimmed new password exactly; only the old and new
			// passwords are sent.
			if(!newPwd.equals(surePwd)){
				Toast.makeText(ChangePwdActivity.this, "2次输入密码不一致", Toast.LENGTH_SHORT).show();
				break;
			}
			ChgpwdTask loginTask = new ChgpwdTask();
			loginTask.execute(oldPwd,newPwd);
			break;
		case R.id.back_gy:
			onBackPressed();
			break;
		}
	}

	private void showPopUp(View v,String message) {
		View layout = LayoutInflater.from(this).inflate(R.layout.popup_hint, null);
		FrameLayout popup = (FrameLayout) layout.findViewById(R.id.popup);
		TextView hint_msg = (TextView) layout.findViewById(R.id.hint_msg);
		if(message!=null){
			hint_msg.setText(message);
		}
		// Fixed 600×120 popup that takes focus and closes on an outside touch; the background
		// drawable is what lets outside touches dismiss it.
		popupWindow = new PopupWindow(layout, 600, 120, true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		int []location = new int[2];
		v.getLocationOnScreen(location);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		// Tapping the popup itself also dismisses it.
		popup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}
	private class ChgpwdTask extends AsyncTask<String, Integer, YoyoUserRsp> {


		@Override
		protected YoyoUserRsp doInBackground(String... params) {
			YoyoUserRsp r = null;
			// Exactly two arguments (old, new) are required; any other count returns null and no
			// request is made.
			if (params.length == 2) {

				r = YoyoPortal.chg_pwd(params[0], params[1]);
			}
			return r;
		}

		@Override
		protected void onPreExecute() {

			GytvUtil.startProgressDialog(ChangePwdActivity.this, "修改中，请稍后...");

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(YoyoUserRsp result) {
			GytvUtil.stopProgressDialog();
			// Success schedules code 1 (go to login) and failure schedules code 2 (keep editing),
			// each 1.5 s later so the popup can be read first.
			if (result.error_code == 0) {
				showPopUp(linear_change_pwd, "修改成功");
				final Message message = mHandler.obtainMessage();
				message.what = 1;
				mHandler.sendMessageDelayed(message, 1500);
			}
			else {
				showPopUp(linear_change_pwd, "修改失败,"+result.err_msg);
				final Message message = mHandler.obtainMessage();
				message.what = 2;
				mHandler.sendMessageDelayed(message, 1500);
			}

			super.onPostExecute(result);
		}

	}
}
