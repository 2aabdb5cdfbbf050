/*
 * Implements the login screen: it prefills the fields from the account stored by Init, and a login
 * tap sends the trimmed credentials plus the device id to ExWebUtil.login. The callback for that
 * request shows a reusable KCustomProgressDialog, then on success clears cookies, posts a sticky
 * LoginEvent and finishes. Register and forgot-password both open UserRegSendcodeActivity, told
 * apart by the "action" extra. The static storeConfig, loadConfig and logout manage the "login"
 * preferences file and reset the session; SettingActivity calls logout. UserLoginTask, when run,
 * logs in through YoyoPortal, saves the credentials in several stores and then starts
 * GetUserInfoTask.
 */
package com.teltezo.gytv.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teltezo.baselibs.ui.view.KCustomProgressDialog;
import com.teltezo.baselibs.utils.KCallback;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.comm.net.KHttpReq;
import com.teltezo.gytv.R;
import com.teltezo.gytv.entry.UserInfo;
import com.teltezo.gytv.model.GytvCenter;
import com.teltezo.gytv.model.YoyoUserRsp;
import com.teltezo.gytv.module.BaseActivity;
import com.teltezo.gytv.net.ExWebUtil;
import com.teltezo.gytv.net.YoyoPortal;
import com.teltezo.gytv.util.ExTools;
import com.teltezo.gytv.util.GytvUtil;
import com.teltezo.newmediabaselibs.module.Init;
import com.teltezo.newmediabaselibs.module.model.event.LoginEvent;

import de.greenrobot.event.EventBus;

/**
 * 登录
 */
public class UserLoginActivity extends BaseActivity implements
        View.OnClickListener {
    private TextView login;
    private TextView reg;
    private EditText acctEx, pwdEx;
    /**
     * Holds the last prefilled or typed credentials; UserLoginTask.onPostExecute reads these
     * fields rather than its own parameters.
     */
    private String acct, pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_userlogin);
        initToolBar();
        setMTitle("登录");
        login = (TextView) findViewById(R.id.user_login_btn_login);
        reg = (TextView) findViewById(R.id.user_login_btn_reg);
        acctEx = (EditText) findViewById(R.id.user_login_edit_username);
        pwdEx = (EditText) findViewById(R.id.user_login_edit_password);
        reg.setOnClickListener(this);
        login.setOnClickListener(this);
        findViewById(R.id.forgetPassword).setOnClickListener(this);

        acct = Init.get().getUser().getAccount();
        pwd = Init.get().getUser().getPassword();
        // The password is copied only together with a non-empty saved account.
        if (!TextUtils.isEmpty(acct)) {
            acctEx.setText(acct);
            pwdEx.setText(pwd);
        }
    }

    /**
     * Static helper so other screens can open login without building the Intent themselves.
     */
    public static void login(Context context) {
        context.startActivity(new Intent(context, UserLoginActivity.class));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_btn_back:
                onBackPressed();
                break;
            case R.id.user_login_btn_reg:
                Intent intent = new Intent(this, UserRegSendcodeActivity.class);
                // "regist" here and "find_pwd" below select the mode in which
                // UserRegSendcodeActivity runs.
                intent.putExtra("action", "regist");
                startActivity(intent);
                break;
            case R.id.user_login_btn_login:
                // Trimming makes whitespace-only input count as empty, so "  " is rejected with
                // the empty-field toast.
                acct = acctEx.getText().toString().trim();
                pwd = pwdEx.getText().toString().trim();
                if (!acct.equals("") && !pwd.equals("")) {
                    ExWebUtil.getInstance().login(getActivity(), acct, pwd, ExTools.getDeviceId(getApplicationContext()), new KCallback.EmptyKCallback<YoyoUserRsp>() {
                        @Override
                        public void onPreExecute() {
                            // The dialog is created on the first attempt and reused on later ones
                            // through the dialog field.
                            if (dialog == null)
                                dialog = KCustomProgressDialog.createDialog(getActivity(), "登陆中...");
                            KUIUtils.showDialog(dialog);
                        }

                        @Override
                        public void onPostExecute() {
                            KUIUtils.dismissDialog(dialog);
                        }

                        @Override
                        public void onSuccess(YoyoUserRsp yoyoUserRsp) {
                            // A sticky post keeps the LoginEvent available to subscribers that
                            // register after this screen has finished.
                            ExTools.removeAllCookie(getApplicationContext());
                            KUIUtils.showToast(getApplicationContext(), "登录成功");
                            EventBus.getDefault().postSticky(new LoginEvent(true));
                            finish();
                        }
                    });

                } else {
                    Toast.makeText(this, "用户名密码不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.forgetPassword:
                Intent intent1=new Intent(this, UserRegSendcodeActivity.class);
                intent1.putExtra("action","find_pwd");
                startActivity(intent1);
                break;
        }
    }

    private class UserLoginTask extends
            AsyncTask<String, String, YoyoUserRsp> {
        @Override
        protected YoyoUserRsp doInBackground(String... param) {

            // Expects account, password and device id in that order; with fewer than three
            // arguments the task returns null.
            if (param.length >= 3) {
                String acct = param[0];
                String pwd = param[1];
                String devId = param[2];
                return YoyoPortal.user_login(false, devId,acct, pwd);
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            GytvUtil.startProgressDialog(UserLoginActivity.this, "请稍候，登录中...");
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(YoyoUserRsp result) {
            GytvUtil.stopProgressDialog();
            if (result.error_code == 0) {
                // 保存自动登录账号
                SharedPreferences mSharedPreferences = getSharedPreferences("login_info",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putBoolean("isLogin", true);
                editor.putString("acct", acct);
                editor.putString("pwd", pwd);
                editor.commit();
                ExTools.removeAllCookie(getApplicationContext());

                // Of the eight arguments only the access token is set; the rest are empty strings.
                GytvCenter.login(0, "", "", result.access_token, "", "", "", "");
                UserLoginActivity.storeConfig(UserLoginActivity.this, acct, pwd, false);
                SharedPreferences mSharedPreference = getSharedPreferences("auto_login",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor mEditor = mSharedPreference.edit();
                mEditor.putBoolean("auto_login", true);
                mEditor.commit();
                Init.get().getUser().setLoginUserInfo(getActivity(), acct, pwd, result.access_token).setAutoLogin(getActivity(), true);
                EventBus.getDefault().postSticky(new LoginEvent(true));

                // GetUserInfoTask fetches the nickname and avatar, and on success leaves the
                // screen through onBackPressed.
                new GetUserInfoTask().execute();
                Toast.makeText(UserLoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(UserLoginActivity.this, result.err_msg, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

    KCustomProgressDialog dialog;

    /**
     * Writes all three keys in one commit to the "login" file, which loadConfig reads back.
     */
    public static void storeConfig(Context ctx, String username, String password, boolean enable) {
        SharedPreferences.Editor sp = ctx.getSharedPreferences("login", Context.MODE_PRIVATE).edit();
        sp.putBoolean("autologin", enable);
        sp.putString("account", username);
        sp.putString("password", password);
        sp.commit();
    }

    /**
     * Keeps the saved account and password but turns autologin off, then blanks GytvCenter's
     * session, clears KHttpReq cookies and clears Init's login info.
     */
    public static void logout(Context context) {
        UserInfo info = loadConfig(context);
        storeConfig(context, info.account, info.password, false);
        GytvCenter.login(0, "", "", "", "", "", "", "");
        KHttpReq.clearCookie();
        Init.get().getUser().clearLoginUserInfo(context).setAutoLogin(context, false);
    }

    /**
     * Missing keys default to false and empty strings, so on a fresh install logout stores empty
     * credentials.
     */
    public static UserInfo loadConfig(Context ctx) {
        UserInfo mUserInfo = new UserInfo();
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences("login", Context.MODE_PRIVATE);
        mUserInfo.autologin = mSharedPreferences.getBoolean("autologin", false);
        mUserInfo.account = mSharedPreferences.getString("account", "");
        mUserInfo.password = mSharedPreferences.getString("password", "");
        return mUserInfo;
    }

    private class GetUserInfoTask extends
            AsyncTask<String, String, YoyoUserRsp> {
        @Override
        protected YoyoUserRsp doInBackground(String... param) {


            // Takes no parameters; it runs after GytvCenter.login has stored the access token in
            // UserLoginTask.
            return YoyoPortal.get_userinfo();
        }

        @Override
        protected void onPostExecute(YoyoUserRsp result) {
            // A null result is ignored, so the screen stays open with no message.
            if (result != null) {
                if (result.error_code == 0) {
                    // The profile is written both to GytvCenter.me() and to Init's user store, so
                    // readers of either one see the new nickname and avatar.
                    GytvCenter.me().avatar = result.avatar;
                    GytvCenter.me().nickname = result.nickname;
                    Init.get().getUser().setLoginUserInfo(getApplicationContext(), result.nickname, result.avatar);
                    onBackPressed();

                } else {
                    Toast.makeText(UserLoginActivity.this, result.err_msg, Toast.LENGTH_SHORT).show();
                }
            }

            super.onPostExecute(result);
        }
    }

}
