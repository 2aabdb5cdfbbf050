/*
 * Implements the settings screen, which has six clickable entries: change password, about,
 * feedback, clear cache, check for updates and log in/out. Change password and feedback need a
 * session, so when GytvCenter.isLogon() is false they open UserLoginActivity instead. The about
 * lookup, update check and cache deletion each run in an AsyncTask that shows a GytvUtil progress
 * dialog in onPreExecute and dismisses it on the UI thread. onResume relabels the logout entry
 * each time the screen returns, so the label follows a login or logout done on another screen.
 */
package com.teltezo.gytv.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltezo.UDroidLib;
import com.teltezo.activity.WebViewActivity;
import com.teltezo.baselibs.utils.KPicassoUtils;
import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.comm.util.KFileUtil;
import com.teltezo.comm.util.KLazyImageLoader;
import com.teltezo.comm.util.KStorage;
import com.teltezo.gytv.ExAPPlication;
import com.teltezo.gytv.R;
import com.teltezo.gytv.model.GytvCenter;
import com.teltezo.gytv.model.GytvPortal;
import com.teltezo.gytv.model.PortalMediaListRsp;
import com.teltezo.gytv.module.BaseActivity;
import com.teltezo.gytv.util.ExTools;
import com.teltezo.gytv.util.GytvUtil;
import com.teltezo.newmediabaselibs.module.utils.ResponseUtils;

import java.io.File;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_setting);
        initToolBar();


        LinearLayout linearModify = (LinearLayout) findViewById(R.id.linearModify);
        LinearLayout linearAbout = (LinearLayout) findViewById(R.id.linearAbout);
        LinearLayout linearReturn = (LinearLayout) findViewById(R.id.linearReturn);
        LinearLayout linearClear = (LinearLayout) findViewById(R.id.linearClear);
        LinearLayout linearCheck = (LinearLayout) findViewById(R.id.linearCheck);

        // Kept as fields because CheckTask and onResume change their text after onCreate has
        // returned.
        version_toast = (TextView) findViewById(R.id.version_toast);
        logout = (TextView) findViewById(R.id.logout);
        TextView version = (TextView) findViewById(R.id.version_name);
        // Shows the version name from ExTools, while the update check compares
        // UDroidLib.version_code instead.
        version.setText(ExTools.getAppVersion(this));

        linearModify.setOnClickListener(this);
        linearAbout.setOnClickListener(this);
        linearReturn.setOnClickListener(this);
        linearCheck.setOnClickListener(this);
        linearClear.setOnClickListener(this);
        logout.setOnClickListener(this);
    }
    /**
     * Non-null while a cache clean is pending or running; onPostExecute and onCancelled reset it
     * so a later click can start a new task.
     */
    private  CleanCacheTask mCleanTask;
    private TextView version_toast,logout;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.linearModify://修改密码
                if(GytvCenter.isLogon()){
                    Intent intent = new Intent(this, ChangePwdActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(this, UserLoginActivity.class);
                    startActivity(intent);
                    Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.linearAbout://关于
                new AboutTask().execute();
                break;
            case R.id.linearReturn://意见反馈
                if (GytvCenter.isLogon()){
                    Intent intent = new Intent(this, IdeaReturnActivity.class);
                    startActivity(intent);
               }else {
                    Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(this, UserLoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.linearClear://清除缓存
                // The in-memory media cache is cleared at once on the UI thread, and only disk
                // caches are left to the background task.
                GytvCenter.clearMediaCache();
                startTask();
                break;
            case R.id.linearCheck://检查更新
                new CheckTask().execute();
                break;

            case R.id.logout://退出登录
                if(GytvCenter.isLogon()){
                    // Clears the session first; the "auto_login" flag written below lives in a
                    // separate preferences file from the "login" file that logout() updates, so
                    // both stores end with auto-login off.
                    UserLoginActivity.logout(SettingActivity.this);
                    Intent intent = new Intent(this, UserLoginActivity.class);
                    startActivity(intent);
                    SharedPreferences mSharedPreferences = this.getSharedPreferences("auto_login",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putBoolean("auto_login", false);
                    // commit() writes synchronously, so the flag is on disk before the toast
                    // appears.
                    editor.commit();
                    ExTools.removeAllCookie(this);
                    Toast.makeText(this, "退出成功", Toast.LENGTH_SHORT).show();
                }else{
                    // Without a session this entry acts as a login button, matching the label set
                    // in onResume.
                    Intent intent = new Intent(this, UserLoginActivity.class);
                    startActivity(intent);
                }
                break;
        }

    }
    /**
     * 启动清除缓存任务（已在运行时不重复启动）
     * */
    private void startTask(){
        // Repeated taps during a clean are ignored, because mCleanTask stays set until the task
        // finishes or is cancelled.
        if(mCleanTask == null){
            mCleanTask = new CleanCacheTask();
            mCleanTask.execute();
        }
    }

    private class CleanCacheTask extends AsyncTask<Integer, Integer, String>{

        @Override
        protected String doInBackground(Integer... params) {
            // Deletes the cache folder in the app's own directory under KStorage's Android data
            // path.
            String apppath = KStorage.getAndroidDataPath() + SettingActivity.this.getPackageName();
            KFileUtil.delete(new File(apppath+"/cache/"));
            // File.delete() just returns false when this file does not exist, so a missing file
            // does not stop the clean.
            new File(KStorage.getSdCardPath()+"/yatv_svrip.txt").delete();
            // Three separate image caches are emptied: the lazy loader, Picasso's cache directory
            // and the application image loader's disk cache.
            KLazyImageLoader.clearCache();
            KPicassoUtils.get().clearCacheDir();
            ExAPPlication.getImageLoader().clearDiskCache();

            return "";
        }


        @Override
        protected void onPreExecute() {
            GytvUtil.startProgressDialog(SettingActivity.this);
           super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            mCleanTask = null;
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {

            GytvUtil.stopProgressDialog();
            Toast.makeText(SettingActivity.this, "清除缓存成功", Toast.LENGTH_SHORT).show();
            mCleanTask = null;
            super.onPostExecute(result);
        }
    }


    private class CheckTask extends AsyncTask<Integer, Integer, PortalMediaListRsp>{

        @Override
        protected PortalMediaListRsp doInBackground(Integer... params) {
            // Cancellation is checked only before the request; a cancelled task gets onCancelled
            // instead of onPostExecute, and onCancelled dismisses the dialog.
            if(!isCancelled()){
                return GytvPortal.check_update();
            }
            else{
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            GytvUtil.startProgressDialog(SettingActivity.this, "请稍候...");
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            GytvUtil.stopProgressDialog();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(PortalMediaListRsp rsp) {

            GytvUtil.stopProgressDialog();
            // A null response only closes the dialog, with no message shown.
            if(rsp != null){
                if(rsp.error == 0)
                {
                    // Example: installed code 12 and build_number 13 set the label and show a
                    // toast; 13 against 13 leaves everything unchanged.
                    if (UDroidLib.version_code < rsp.build_number){
                        version_toast.setText("有新版本");
                        Toast.makeText(SettingActivity.this,"有更新", Toast.LENGTH_SHORT).show();
                    }

                }
                else{
                    // A non-zero error is passed to ResponseUtils with the server's errmsg wrapped
                    // in a KSystemException.
                    ResponseUtils.onError(getActivity(),TAG,new KSystemException(rsp.errmsg));
                }
            }
            super.onPostExecute(rsp);
        }
    }

    private class AboutTask extends AsyncTask<Integer, Integer, PortalMediaListRsp>{

        @Override
        protected PortalMediaListRsp doInBackground(Integer... params) {
            if(!isCancelled()){
                return GytvPortal.get_about();
            }
            else{
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            GytvUtil.startProgressDialog(SettingActivity.this);
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(PortalMediaListRsp rsp) {

            GytvUtil.stopProgressDialog();
            if(rsp != null){
                if(rsp.error == 0)
                {
                   // On success the server-supplied about_url opens in a WebViewActivity titled
                   // with the about caption.
                   WebViewActivity.navigateEx(SettingActivity.this, rsp.about_url,"关于我们");

                }
                else{
                    ResponseUtils.onError(getActivity(),TAG,new KSystemException(rsp.errmsg));
                }
            }
            super.onPostExecute(rsp);
        }
    }

    @Override
    protected void onResume() {

        // The login state is read on every resume, not once in onCreate, so it picks up changes
        // made while this screen was hidden.
        if (GytvCenter.isLogon()){
            logout.setText("退出登录");
        }else {
            logout.setText("登录");
        }
        super.onResume();
    }
}
