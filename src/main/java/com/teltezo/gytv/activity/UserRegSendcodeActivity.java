/*
 * Lets the user enter a phone number, request an SMS verification code and then check that code,
 * for either registration or password recovery. The "action" extra picks the mode: it sets the
 * title, the mode string sent with the code request, and which screen opens after a successful
 * check. Requesting a code starts a worker thread that counts down from 30 and posts each
 * remaining second to mHandler, which updates the send button on the UI thread. SendTask and
 * VerifyTask call YoyoPortal off the UI thread and share the rsp field for their results.
 */
package com.teltezo.gytv.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltezo.gytv.R;
import com.teltezo.gytv.model.YoyoUserRsp;
import com.teltezo.gytv.net.YoyoPortal;
import com.teltezo.gytv.util.ExTools;
import com.teltezo.gytv.util.GytvUtil;

public class UserRegSendcodeActivity extends Activity implements View.OnClickListener {
	private EditText phoneEd,vedCode;
	private TextView nextStepReg;
	private String phoneNumber;
	private String vCode;
	private ImageView header_btn_back;
	private TextView header_txt_title;
	private TextView sendRegCode;
	private YoyoUserRsp rsp;
	private Handler mHandler;
	/**
	 * Seconds left before a new code may be requested. The worker thread in onClick writes it and
	 * mHandler reads it; the count ends at -1.
	 */
	private int time = 30;
	/**
	 * Expected to be "regist" or "find_pwd". Each later branch compares against these two values.
	 */
	private String action;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_use_reg_1st);
		Intent intent = getIntent();
		action = intent.getStringExtra("action");
		nextStepReg = (TextView) findViewById(R.id.nextStepReg);
		sendRegCode = (TextView) findViewById(R.id.sendRegCode);
		header_btn_back = (ImageView) findViewById(R.id.back_gy);
		header_txt_title = (TextView)findViewById(R.id.title_gy);
		phoneEd=(EditText)findViewById(R.id.phone);
		vedCode = (EditText)findViewById(R.id.vcode);
	
		//手机注册 ：regist 找回密码：find_pwd
				if (action.equals("regist")) {
					header_txt_title.setText("注册");
				} else if (action.equals("find_pwd")) {
					header_txt_title.setText("密码找回");
				}
				nextStepReg.setOnClickListener(this);
		sendRegCode.setOnClickListener(this);
		header_btn_back.setOnClickListener(this);
		
		
		// Runs on the UI thread, so it is where the countdown thread's messages may safely change
		// the send button.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Branches on the shared field time rather than msg.arg1. The worker decrements
				// time right after sending, so when the message with arg1 0 is handled, time is
				// normally already -1 and the button is re-enabled with the resend text.
				if (msg.what == 0) {
					// 显示剩余发送时间

					if (time > -1) {
						sendRegCode.setText(msg.arg1 + "秒后重新发送");
						sendRegCode.setEnabled(false);
					} else if (time == -1) {
						sendRegCode.setText("重新发送");
						sendRegCode.setEnabled(true);
					}
				}
				super.handleMessage(msg);
			}
		};
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_gy:
			onBackPressed();
			break;
		case R.id.sendRegCode:
			phoneNumber=phoneEd.getText().toString();
			// An empty or all-blank number gets its own prompt before the format check in
			// ExTools.isPhoneNum is applied.
			if(phoneNumber.trim().length()>0)
			{
				if (ExTools.isPhoneNum(phoneNumber)) {
					// Resets the countdown before the new thread starts, so a repeated request
					// begins again at 30.
					time = 30;
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							// Sends 31 messages (arg1 30 down to 0) about one second apart, then
							// exits once time reaches -1.
							while (time >= 0) {
								Message msg = mHandler.obtainMessage();
								msg.what = 0;
								msg.arg1 = time;
								mHandler.sendMessage(msg);
								time--;
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					});
					t.start();

					// The mode sent to the server is "regist" or "findpwd", which differs from the
					// action value "find_pwd".
					if (action.equals("regist")) {
						SendTask send = new SendTask();
						send.execute(phoneNumber, "regist");
					} else if (action.equals("find_pwd")) {
						SendTask send = new SendTask();
						send.execute(phoneNumber, "findpwd");
					}

				} else {
					// A duration of 0 equals Toast.LENGTH_SHORT.
					Toast.makeText(this, "手机号格式不对", 0).show();
				}

			}
			else {
				Toast.makeText(this, "请输入手机号", 0).show();
			}
			
			break;	
		case R.id.nextStepReg:
			
			// Validation order is code non-empty, then phone non-empty, then phone format. Only
			// the first failing check shows a toast.
			vCode = vedCode.getText().toString().trim();
			phoneNumber = phoneEd.getText().toString().trim();
			if (vCode.length() > 0) {
				if (phoneNumber != null && !phoneNumber.equals("")) {
					if (ExTools.isPhoneNum(phoneNumber)) {
				VerifyTask vtask = new VerifyTask();
				vtask.execute(phoneNumber,vCode);
					}else{
						 Toast.makeText(this, "手机号格式不对", 0).show();
					}
				}else{
					Toast.makeText(this, "请输入手机号", 0).show();
				}
			} else {
				Toast.makeText(this, "请输入验证码", 0).show();
			}
			
		default:
			break;
		}
	}
	private class VerifyTask extends AsyncTask<String, Integer, YoyoUserRsp>{//手机号+验证码 验证

		@Override
		protected YoyoUserRsp doInBackground(String... params) {
			// With exactly two params the portal response is stored in the shared field rsp.
			// Either way, the current value of rsp is returned.
			if(params.length==2)
				rsp = YoyoPortal.verify_vocode(params[0], params[1]);
			return rsp;
		}
		@Override	
		protected void onPreExecute() {
			GytvUtil.startProgressDialog(UserRegSendcodeActivity.this, "请稍候，验证中...");
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(YoyoUserRsp result) {
			GytvUtil.stopProgressDialog();
			// An error_code of 0 means the code was accepted. For "regist" the trimmed phone
			// number read in onClick is passed on, while the recovery screen is opened with no
			// extras.
			if(result.error_code == 0){
				if (action.equals("regist")) {//成功后 跳转下一页
					Intent registerIntent = new Intent(UserRegSendcodeActivity.this,UserRegActivity.class);
					registerIntent.putExtra("phoneNumber", phoneNumber);
					startActivity(registerIntent);
				} else if (action.equals("find_pwd")) {
					
					Intent getPwdIntent = new Intent(UserRegSendcodeActivity.this,GetbackPasswordActivityDone.class);
					startActivity(getPwdIntent);
				}
				
			}else{
				Toast.makeText(UserRegSendcodeActivity.this, result.err_msg, 0).show();
			}
			super.onPostExecute(result);
		}
		
	}
	private class SendTask extends AsyncTask<String, Integer, YoyoUserRsp> {

		@Override
		protected YoyoUserRsp doInBackground(String... params) {
			if (params.length == 2)
				rsp = YoyoPortal.get_vocode(params[0], params[1]);
			return rsp;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(YoyoUserRsp result) {
			// A successful request shows nothing, because the running countdown is the only
			// feedback. A non-zero error_code shows the server's err_msg.
			if (result.error_code != 0) {
				Toast.makeText(UserRegSendcodeActivity.this, result.err_msg, 0)
						.show();
			}
			super.onPostExecute(result);
		}

	}
}
