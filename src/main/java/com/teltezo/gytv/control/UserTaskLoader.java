/*
 * Runs one portal user request at a time (login, registration or password change) on an AsyncTask.
 * It reports busy state, error message and resulting user to a single listener. Each request
 * method packs its arguments into a Bundle by key, then creates and executes a UserTask tagged
 * with a task id, but only while mTask is empty. doInBackground picks the GytvPortal call from
 * that id. onPostExecute and onCancelled clear mTask so the next request can start. A successful
 * login also records the returned user in GytvCenter.
 */
package com.teltezo.gytv.control;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.teltezo.gytv.activity.UserLoginActivity;
import com.teltezo.gytv.entry.UserInfo;
import com.teltezo.gytv.model.GytvCenter;
import com.teltezo.gytv.model.GytvPortal;
import com.teltezo.gytv.model.PortalObjectRsp;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 用户注册、登陆、修改密码的异步任务处理器
 *
 */
public class UserTaskLoader {
	/**
	 * These ids are stored in UserTask.taskid and dispatched on in doInBackground; any other value
	 * yields a null result.
	 */
	private static final int TASK_REGIST = 1;
	private static final int TASK_LOGIN = 2;
	private static final int TASK_PASSW = 3;
	/**
	 * Non-null while a request runs; any request call made then is ignored without notice.
	 */
	private AtomicReference<UserTask> mTask = new AtomicReference<UserTask>(null);
	
	/**
	 * When GytvCenter reports the token as validated, this goes straight to
	 * UserLoginActivity.login. Otherwise it tries a login with the stored access_token and opens
	 * the login screen only if the user is still not logged on afterwards.
	 */
	static public void loginEx(final Context context){
		if(GytvCenter.isTokenValidated()){
			UserLoginActivity.login(context);
		}else{
			UserTaskLoader task = new UserTaskLoader();
			task.setOnLoadListener(new OnUserTaskListener() {
				@Override
				public void onLoading(boolean busy, String errmsg, UserInfo user) {
					// Only the final callback (busy false) acts; the outcome is read from
					// GytvCenter.isLogon rather than from the user argument.
					if(!busy){
						if(GytvCenter.isLogon()){
							Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
						}else{
							UserLoginActivity.login(context);
						}
					}
				}});
			// With empty appid, account and password, the stored access_token is the only
			// credential sent.
			task.login(GytvCenter.me().access_token, "", "", "");		
		}
	}
	
	public interface OnUserTaskListener{
		public void onLoading(boolean busy, String errmsg, UserInfo user);
	}
	
	private OnUserTaskListener mListener = null;
	public void setOnLoadListener(OnUserTaskListener listener){
		mListener = listener;
	}
	
	public void login(String access_token, String appid, String account, String password) {
		if(mTask.get() == null){
			Bundle userinfo = new Bundle();
			userinfo.putString("access_token", access_token);
			userinfo.putString("appid", appid);
			userinfo.putString("account", account);
			userinfo.putString("password", password);
			mTask.set(new UserTask(TASK_LOGIN));
			mTask.get().execute(userinfo);
		}
	}

	/* request a user regist from portal site */
	public void regist(String account, String password, String nickname, String mobile, String email) {
		if(mTask.get() == null){
			Bundle userinfo = new Bundle();
			userinfo.putString("account", mobile);
			userinfo.putString("password", password);
			userinfo.putString("nickname", nickname);
			userinfo.putString("mobile", mobile);
			userinfo.putString("email", email);
			mTask.set(new UserTask(TASK_REGIST));
			mTask.get().execute(userinfo);
		}
	}

	/* request a user password update from portal site */
	public void passw(String oldp, String newp) {
		if(mTask.get() == null){
			Bundle userinfo = new Bundle();
			userinfo.putString("password_old", oldp);
			userinfo.putString("password_new", newp);
			mTask.set(new UserTask(TASK_PASSW));
			mTask.get().execute(userinfo);
		}
	}

	/* stop task if it is running */
	public void stop() {
		// Cancellation errors are swallowed and mTask is cleared regardless, so a new request can
		// start at once.
		if(mTask.get() != null){
			try {
				mTask.get().cancel(true);
			} catch (Exception e) {}
		}
		mTask.set(null);
	}

	/**
	 * With no listener set, progress updates are dropped.
	 */
	private void updateBusy(boolean busy, String errmsg, UserInfo user){
		if(mListener != null){
			mListener.onLoading(busy, errmsg, user);
		}
	}
	
	/* async task running one user request */
	private class UserTask extends AsyncTask<Bundle, Integer, PortalObjectRsp> {
		int taskid = 0;

		public UserTask(int taskid) {
			super();
			this.taskid = taskid;
		}

		protected PortalObjectRsp doInBackground(Bundle... params) {
			// Only params[0] is read; for login, appid is passed last to user_login, after the
			// password.
			return taskid == TASK_LOGIN ? GytvPortal.user_login(params[0].getString("access_token"), 
																params[0].getString("account"), 
																params[0].getString("password"), 
																params[0].getString("appid")) : 
										 taskid == TASK_REGIST ? GytvPortal.user_regist(params[0]) : 
										 taskid == TASK_PASSW  ? GytvPortal.user_passw(params[0].getString("password_old"), 
																					  	params[0].getString("password_new")) : null;
		}

		@Override
		protected void onPreExecute() {
			// Reports busy on the UI thread before the background work begins.
			updateBusy(true, "", null);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(PortalObjectRsp result) {
			UserInfo user = null;
			// Only error 0 counts as success, and the payload is then cast to UserInfo.
			if(result != null && result.error == 0){
				user = (UserInfo)result.getData();
				if(taskid == TASK_LOGIN){	/* update user info in GytvCenter */
					GytvCenter.login(user.uid, user.account, user.nickname, user.access_token, user.mobile, user.email, user.sn_qq, user.addr);
				}	
			}
			
			// errmsg is passed only for a non-null result with a nonzero error. A null result,
			// such as from an unknown task id, reports busy false with an empty message and a null
			// user.
			updateBusy(false, (result != null && result.error != 0) ? result.errmsg : "", user);
			// Releasing the slot here is what lets the next login, regist or passw call run.
			mTask.set(null);
			super.onPostExecute(result);
		}
		
		@Override
		protected void onCancelled() {
			// Cancellation is reported as finished with no message and no user.
			updateBusy(false, "", null);
			mTask.set(null);
			super.onCancelled();
		}
	}
}
