/*
 * Shows the user's profile page. On create it looks up the views and registers itself as their
 * click listener. On every resume it builds an Rx pipeline that starts the server lookups on the
 * main thread, counts local favorites, downloads, appointments and alarms on an io thread, and
 * writes the results back on the main thread. Login state from Init decides between avatar and
 * name or a login prompt, and the server callbacks show or hide the two audit rows. The
 * subscription field is shared by onResume and onDestroy, so only the latest pipeline stays live.
 */
package com.teltezo.gytv.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teltezo.baselibs.utils.KCallback;
import com.teltezo.baselibs.utils.KNetworkUtils;
import com.teltezo.baselibs.utils.KPicassoUtils;
import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.baselibs.utils.KUtils;
import com.teltezo.gytv.R;
import com.teltezo.gytv.activityex.ExAlarmListActivity;
import com.teltezo.gytv.activityex.ExDownActivity;
import com.teltezo.gytv.activityex.ExMyFavoritesActivity;
import com.teltezo.gytv.activityex.ExMyTimingActivity;
import com.teltezo.gytv.activityex.ExppointmentActivity;
import com.teltezo.gytv.db.ExAlarmDao;
import com.teltezo.gytv.db.ExAppointMentDao;
import com.teltezo.gytv.db.ExDownDao;
import com.teltezo.gytv.db.ExFavoritesDao;
import com.teltezo.gytv.model.GytvCenter;
import com.teltezo.gytv.model.GytvPortal;
import com.teltezo.gytv.model.PortalMediaListRsp;
import com.teltezo.gytv.module.BaseActivity;
import com.teltezo.gytv.module.WebModuleActivity;
import com.teltezo.gytv.util.ExConstant;
import com.teltezo.gytv.view.timing.ExTimimgUtil;
import com.teltezo.newmediabaselibs.module.Init;
import com.teltezo.newmediabaselibs.module.model.Audit;
import com.teltezo.newmediabaselibs.module.model.BaseResponseParameters;
import com.teltezo.newmediabaselibs.module.net.NetworkClient;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 我的
 */

public class UserMainActivity extends BaseActivity implements View.OnClickListener {

    private ImageView user_ava;
    private ImageView back_gy;
    private LinearLayout myBreak, collections, down;
    private TextView user_name;
    private TextView alarm_count, down_count, break_count;
    private RelativeLayout rel_file_audited, rel_setting;
    private TextView wait_audit, dingshi, yuyue_count, collection_count;
    private RelativeLayout my_clock;
    private RelativeLayout my_date;
    /**
     * These two fields are package-visible rather than private because the generated ViewBinder
     * assigns them directly, and they stay null until ButterKnife.bind runs in onCreate.
     */
    @Bind(R.id.tv_user_info_audit_comment)
    View audit_comment;
    @Bind(R.id.tv_user_info_audit_comment_text)
    TextView audit_comment_text;

    /**
     * Runs on taps of the audit-comment row, as wired by the ViewBinder, and opens the
     * comment-review H5 page, built from ExConstant.IP, in the web module with a fixed title.
     */
    @OnClick(R.id.tv_user_info_audit_comment)
    void openAuditComment() {
        String url = ExConstant.IP + "/h5/?mod=web&ctl=admin&act=audit_comment";
        WebModuleActivity.start(getActivity(), url, "评论审核", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_userinfo);
        // This call must follow setContentView, because the binder searches the inflated layout
        // and fails when a required view is not found there.
        ButterKnife.bind(this);

        dingshi = (TextView) findViewById(R.id.dingshi);
        yuyue_count = (TextView) findViewById(R.id.yuyue_count);
        collection_count = (TextView) findViewById(R.id.collection_count);
        alarm_count = (TextView) findViewById(R.id.alarm_count);
        down_count = (TextView) findViewById(R.id.down_count);
        break_count = (TextView) findViewById(R.id.break_count);

        back_gy = (ImageView) findViewById(R.id.back_gy);
        back_gy.setOnClickListener(this);
        my_clock = (RelativeLayout) findViewById(R.id.my_clock);
        my_date = (RelativeLayout) findViewById(R.id.my_date);
        my_date.setOnClickListener(this);
        my_clock.setOnClickListener(this);
        user_ava = (ImageView) findViewById(R.id.user_ava);
        user_ava.setOnClickListener(this);
        myBreak = (LinearLayout) findViewById(R.id.myBreak);
        collections = (LinearLayout) findViewById(R.id.collections_page);
        down = (LinearLayout) findViewById(R.id.down_page);
        myBreak.setOnClickListener(this);
        collections.setOnClickListener(this);
        down.setOnClickListener(this);

        user_name = (TextView) findViewById(R.id.user_name);

        rel_file_audited = (RelativeLayout) findViewById(R.id.rel_file_audited);
        wait_audit = (TextView) findViewById(R.id.wait_audit);

        rel_setting = (RelativeLayout) findViewById(R.id.rel_setting);

        rel_file_audited.setOnClickListener(this);
        rel_setting.setOnClickListener(this);
        // 定时
        RelativeLayout myTiming = (RelativeLayout) findViewById(R.id.myTiming);
        myTiming.setOnClickListener(this);
    }

    /**
     * Holds the pipeline started by the latest onResume; it is cancelled before a new one starts
     * and again in onDestroy.
     */
    Subscription subscribe;

    @Override
    protected void onResume() {
        super.onResume();
        // 查询各自的数量
        if (subscribe != null && !subscribe.isUnsubscribed()) {
            subscribe.unsubscribe();
        }
        if (Init.get().isLogin()) {
            KPicassoUtils.get().displayAvatarImage(Init.get().getUser().getAvatar(), user_ava);
            user_name.setText(Init.get().getUser().getName());
        } else {
                user_ava.setImageResource(R.drawable.teltezo_user_logo);
                user_name.setText("点击头像登录");
                // 待审核隐藏
                rel_file_audited.setVisibility(View.GONE);
                // 评论数
                break_count.setText("0");
                KUIUtils.viewGone(audit_comment);
        }
        // The pipeline changes thread three times: doOnNext on the main thread fires the server
        // lookups, map on an io thread reads the local databases, and the subscriber back on the
        // main thread fills the count views.
        subscribe = Observable.just(getActivity())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<Activity>() {
                    @Override
                    public void call(Activity activity) {
                        // The server lookups need both a network connection and a logged-in user;
                        // otherwise the views keep the defaults set above or the values from an
                        // earlier resume.
                        if (KNetworkUtils.isConnected(activity) && Init.get().isLogin()) {
                            // 评论审核
                            checkAuditComment();
                            // 判断是否有权限审核资源
                            checkAuditDoc();
                            // 我的评论数
                            getMyDiscloseCount();
                        }

                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<Activity, UserMainArgs>() {

                    @Override
                    public UserMainArgs call(Activity activity) {
                        UserMainArgs args = new UserMainArgs();
                        // 收藏个数
                        int favoriteSize = new ExFavoritesDao(activity).getExPlayMenus().size();
                        args.setFavoriteSizeCount(String.valueOf(favoriteSize));
                        // 离线个数
                        int downSize = new ExDownDao(activity).getExDownModels().size();
                        args.setDownCount(String.valueOf(downSize));
                        // 预约个数
                        int appointmentCount = new ExAppointMentDao(activity).getExPrograms().size();
                        args.setAppointmentCount(appointmentCount);
                        // 闹钟个数
                        int alarmCount = ExAlarmDao.getInstance(activity).getList(0).size();
                        args.setAlarmCount(alarmCount);
                        // 定时
                        int time = ExTimimgUtil.getExTimimgUtil().position;
                        args.setTime(time);
                        return args;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserMainArgs>() {
                    @Override
                    public void call(UserMainArgs userMainArgs) {
                        // 收藏个数
                        collection_count.setText(userMainArgs.getFavoriteSizeCount());
                        // 离线个数
                        down_count.setText(userMainArgs.getDownCount());
                        // 预约个数
                        int y_count = userMainArgs.getAppointmentCount();
                        // Zero gets a placeholder text instead of a number; for example, a count
                        // of 3 is shown as 3个预约.
                        if (y_count != 0) {
                            yuyue_count.setText(y_count + "个预约");
                        } else {
                            yuyue_count.setText("暂无预约");
                        }
                        // 闹钟个数
                        int a_count = userMainArgs.getAlarmCount();
                        if (a_count != 0) {
                            alarm_count.setText(a_count + "个闹钟");
                        } else {
                            alarm_count.setText("未设置闹钟");
                        }
                        // 定时
                        int time = userMainArgs.getTime();
                        // Maps the timing position to a label: -1 means none, 1 to 5 mean 10, 20,
                        // 30, 60 and 90 minutes, and 6 means closing after the program ends; any
                        // other value, such as 0, leaves the previous text unchanged.
                        switch (time) {
                            case -1:
                                dingshi.setText("暂无定时");
                                break;
                            case 1:
                                dingshi.setText("10分钟");
                                break;
                            case 2:
                                dingshi.setText("20分钟");
                                break;
                            case 3:
                                dingshi.setText("30分钟");
                                break;
                            case 4:
                                dingshi.setText("60分钟");
                                break;
                            case 5:
                                dingshi.setText("90分钟");
                                break;
                            case 6:
                                dingshi.setText("节目播放完毕后自动关闭");
                                break;
                        }
                    }
                });
    }

    /**
     * Asks the server whether the user may review submitted documents; only a reviewer
     * (audit_right of 1) sees the row, with a pending count such as 5 shown as 5个稿件待审阅, or a
     * placeholder when the count is zero.
     */
    private void checkAuditDoc() {
        NetworkClient.get().checkAuditDoc(ExConstant.MURL, this, new KCallback.EmptyKCallback<Audit>() {
            @Override
            public void onSuccess(Audit o) {
                if (o.getAudit_right() == 1) {//是审核管理员
                    KUIUtils.viewVisible(rel_file_audited);
                    //有待审核的资源
                    if (o.getNew_doc_count() > 0) {
                        wait_audit.setText(o.getNew_doc_count() + "个稿件待审阅");
                    } else {
                        wait_audit.setText("暂无稿件待审阅");
                    }
                }else{
                    KUIUtils.viewGone(rel_file_audited);
                }
            }

            @Override
            public void onError(KSystemException e) {
                // A failed lookup hides the row, so a reviewer sees it only after a successful
                // reply.
                KUIUtils.viewGone(rel_file_audited);
                Log.w(TAG, e.getMessage(), e);
            }
        });
    }


    private void getMyDiscloseCount() {
        // Fetches the user's own comment count from the server and writes total_count into the
        // comment counter.
        NetworkClient.get().getMyDiscloseCount(ExConstant.MURL, this, new KCallback.EmptyKCallback<BaseResponseParameters>() {
            @Override
            public void onSuccess(BaseResponseParameters o) {
                break_count.setText(""+o.getTotal_count());
            }

            @Override
            public void onError(KSystemException e) {
                Log.w(TAG, e.getMessage(), e);
                // Falls back to 0 on error so the counter does not keep a number from an earlier
                // resume.
                break_count.setText("0");
            }
        });
    }

    // 评论审核
    private void checkAuditComment() {
        // Follows the same pattern as checkAuditDoc, but for comment review: an audit_right of 1
        // shows the bound row and fills it with need_audit_count, while any other value or an
        // error hides it.
        NetworkClient.get().checkAuditComment(ExConstant.MURL, this, new KCallback.EmptyKCallback<Audit>() {
            @Override
            public void onSuccess(Audit o) {
                if (o.getAudit_right() == 1) {
                    KUIUtils.viewVisible(audit_comment);
                    if (o.getNeed_audit_count() > 0) {
                        audit_comment_text.setText(o.getNeed_audit_count() + "个评论待审核");
                    } else {
                        audit_comment_text.setText("暂无评论待审核");
                    }
                } else {
                    KUIUtils.viewGone(audit_comment);
                }
            }

            @Override
            public void onError(KSystemException e) {
                KUIUtils.viewGone(audit_comment);
                Log.w(TAG, e.getMessage(), e);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling before super.onDestroy stops a pending pipeline from writing into the views
        // of a destroyed activity.
        KUtils.unsubscribe(subscribe);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_gy:
                onBackPressed();
                break;
            // The avatar and the comment list need a logged-in user according to GytvCenter;
            // without one, both open the login screen instead.
            case R.id.user_ava:
                if (GytvCenter.isLogon()) {
                    Intent intent = new Intent(this, EditUserInfoActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, UserLoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.myBreak:
                if (GytvCenter.isLogon()) {
                    Intent intent = new Intent(this, BreakListMineActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, UserLoginActivity.class);
                    startActivity(intent);
                }

                break;
            // The remaining entries open their screens without a login check.
            case R.id.collections_page:

                Intent intent = new Intent(this, ExMyFavoritesActivity.class);
                startActivity(intent);
                break;
            case R.id.down_page:

                Intent intent1 = new Intent(this, ExDownActivity.class);
                startActivity(intent1);
                break;
            case R.id.rel_file_audited:

                Intent intent2 = new Intent(this, FileAuditeListActivity.class);
                startActivity(intent2);

                break;
            case R.id.my_date:
                //我的预约
                Intent intent3 = new Intent(this, ExppointmentActivity.class);
                startActivity(intent3);
                break;
            case R.id.myTiming:
                //我的定时
                Intent intent33 = new Intent(this, ExMyTimingActivity.class);
                startActivity(intent33);
                break;
            case R.id.my_clock:

                //我的闹钟
                Intent intent4 = new Intent(this, ExAlarmListActivity.class);
                startActivity(intent4);
                break;

            case R.id.rel_setting:
                //设置页
                Intent intent5 = new Intent(this, SettingActivity.class);
                startActivity(intent5);
                break;
        }
    }

    //未审核的个数
    private class UnauditedListLoader extends AsyncTask<Integer, Integer, PortalMediaListRsp> {
        @Override
        protected PortalMediaListRsp doInBackground(Integer... params) {
            // Calls GytvPortal.check_doc on the AsyncTask's background thread; the reply is
            // handled on the main thread in onPostExecute.
            PortalMediaListRsp rsp = GytvPortal.check_doc();
            return rsp;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(PortalMediaListRsp rsp) {

            // Shows the review row with new_doc_count only for reviewers; for anyone else the
            // row's visibility is left as it was.
            if (rsp.audit_right == 1) {
                rel_file_audited.setVisibility(View.VISIBLE);

                wait_audit.setText(rsp.new_doc_count + "个节目待审核");
            }
        }
    }


    //我的吐槽
    private class MyBreakCountLoader extends AsyncTask<Integer, Integer, PortalMediaListRsp> {
        @Override
        protected PortalMediaListRsp doInBackground(Integer... params) {
            // Fetches the comment count on the background thread; onPostExecute applies it on the
            // main thread.
            PortalMediaListRsp rsp = GytvPortal.get_break_count();
            return rsp;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(PortalMediaListRsp rsp) {
            // Only a reply with error 0 updates the counter; any other reply leaves the previous
            // value.
            if (rsp.error == 0) {
                break_count.setText(""+rsp.total_count);

            }
        }
    }

    /**
     * Carries the locally counted values from the io thread of onResume's pipeline to the
     * main-thread subscriber; favorites and downloads are stored as strings ready for setText,
     * while appointments and alarms stay ints because the subscriber branches on zero.
     */
    private class UserMainArgs {
        // 收藏个数
        private String favoriteSizeCount;
        // 下载个数
        private String downCount;
        // 预约个数
        private int appointmentCount;
        // 闹钟个数
        private int alarmCount;
        // 定时
        private int time;

        public String getFavoriteSizeCount() {
            return favoriteSizeCount;
        }

        public void setFavoriteSizeCount(String favoriteSizeCount) {
            this.favoriteSizeCount = favoriteSizeCount;
        }

        public String getDownCount() {
            return downCount;
        }

        public void setDownCount(String downCount) {
            this.downCount = downCount;
        }

        public int getAppointmentCount() {
            return appointmentCount;
        }

        public void setAppointmentCount(int appointmentCount) {
            this.appointmentCount = appointmentCount;
        }

        public int getAlarmCount() {
            return alarmCount;
        }

        public void setAlarmCount(int alarmCount) {
            this.alarmCount = alarmCount;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }
    }
}
