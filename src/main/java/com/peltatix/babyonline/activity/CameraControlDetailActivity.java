/*
 * Plays a camera stream from the intent's co_url in a 16:9 player and lists its comments below,
 * loaded page by page from the server. onCreate builds the toolbar, which reads co_id and then
 * calls initView. initView sets up the list and the player and sends the first refresh. Each list
 * response reaches handler as 10001, is merged by updatePage and starts a five-second timer that
 * reloads page 1, while scrolling to the bottom asks for the next page. Sending a comment stops
 * the timer, and its 10002 reply reloads page 1, which starts the cycle again.
 */
package com.peltatix.babyonline.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.babyonline.R;
import com.peltatix.babyonline.adapter.CameraFeelbackAdapter;
import com.peltatix.babyonline.bean.CameraFeelback;
import com.peltatix.babyonline.utils.SystemBarTintManager;
import com.peltatix.babyonline.utils.Util;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.teltezo.UDroidLib;
import com.teltezo.comm.mp.KMPViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CameraControlDetailActivity extends BaseActivity {

    private Toolbar toolbar;

    private KMPViewHolder mMPHolder = null;
    private ListView mListView;
    CameraFeelbackAdapter feelbackAdapter;
    List<CameraFeelback> feelbackList;
    private EditText et_input;
    String co_id;
    RequestHandle requestHandle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UDroidLib.initialize(mContext, "", false);
        rootView = View.inflate(mContext, R.layout.activity_camera_control_detail, null);
        setContentView(rootView);
        initActionbar();
    }

    @Override
    public void initView() {
        super.initView();
        // Height is the screen width times 9/16, cast to int, so a 1080-pixel-wide screen gives a
        // 607-pixel player; onExit recomputes the same value.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (Util.getScreenWidth(mContext) * 9f / 16));
        findViewById(R.id.mp_container).setLayoutParams(layoutParams);
        feelbackList = new ArrayList<>();
        mListView = (ListView) findViewById(R.id.mListView);
        feelbackAdapter = new CameraFeelbackAdapter(feelbackList);
        mListView.setAdapter(feelbackAdapter);

        mListView.setOnScrollListener(onScrollListener);

        // Releases a player left from an earlier initView call before a new one is attached to
        // mp_container.
        if (mMPHolder != null) mMPHolder.release();
        mMPHolder = null;
        mMPHolder = new KMPViewHolder();
        mMPHolder.attach(findViewById(R.id.mp_container), mContext);
        mMPHolder.setVideoPath(getIntent().getStringExtra("co_url"));

        mMPHolder.setOnFullScreenListener(new KMPViewHolder.OnFullScreenListener() {
            @SuppressWarnings("ResourceType")
            @Override
            public void onExit() {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                findViewById(R.id.ll_feelback).setVisibility(View.VISIBLE);
                findViewById(R.id.mListView).setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (Util.getScreenWidth(mContext)*9f/16));
                findViewById(R.id.mp_container).setLayoutParams(layoutParams);
            }

            @SuppressWarnings("ResourceType")
            @Override
            public void onEnter() {
                // Full screen hides the comment input and the list and lets the player fill its
                // parent, then swaps the window flags and forces landscape; onExit undoes each
                // step and restores portrait.
                findViewById(R.id.ll_feelback).setVisibility(View.GONE);
                findViewById(R.id.mListView).setVisibility(View.GONE);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                findViewById(R.id.mp_container).setLayoutParams(layoutParams);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the auto refresh while the comment is posted; the 10002 reply reloads page
                // 1, and the 10001 response to that restarts the timer.
                countDownTimer.cancel();
                sendMessage();
            }
        });
        refresh();
    }

    @Override
    public void initActionbar() {
        // The toolbar must become the support action bar before the getSupportActionBar calls
        // below use it.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        super.initActionbar();
        setTitle("监控画面");
        // co_id must be read here, because initView, called at the end of this method, sends the
        // first refresh that carries it.
        co_id = getIntent().getStringExtra("co_id");
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_transparent_background));
        // Only on API level 19 is the status bar made translucent, with tinting turned off.
        if (android.os.Build.VERSION.SDK_INT == 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(mContext);
            tintManager.setStatusBarTintEnabled(false);
            tintManager.setStatusBarTintColor(0);
        }
        getSupportActionBar().getCustomView().setBackgroundColor(0);
        ((ViewGroup) getSupportActionBar().getCustomView()).getChildAt(1).setBackgroundColor(0);
        initView();
    }


    /**
     * pageIndex is the page last requested, starting at 1; pageCount is the total from the last
     * response's page field.
     */
    int pageIndex = 1, pageCount = 1;
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                // Response to refresh: merge the page, then start the timer so page 1 reloads five
                // seconds later.
                case 10001:
                    updatePage(msg.obj.toString());
                    countDownTimer.start();//开启自动刷新
                    break;
                // A posted comment resets to page 1 so the new comment shows, then a dialog
                // confirms it.
                case 10002: {
                    pageIndex = 1;
                    refresh();
                    new AlertDialog.Builder(mContext).setMessage("回复成功").setPositiveButton("确认", null).show();

                }
                break;
                // 404 only hides any snackbar, such as the loading one shown by onScroll.
                case 404:
                    SnackbarManager.dismiss();
                    break;
            }
        }
    };


    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Loads the next page only when more pages exist, the last row is visible and the
            // previous request has finished, so reaching the bottom sends one request. With
            // pageCount 3 and pageIndex 1, reaching the end requests page 2.
            if (pageIndex < pageCount && visibleItemCount + firstVisibleItem >= totalItemCount && requestHandle.isFinished()) {
                pageIndex++;

                Snackbar loadingSnackBar = Snackbar.with(mContext)
                        .text("正在加载更多...")
                        .actionLabel("取消")
                        .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                        .color(0xFF434142)
                        .actionListener(new ActionClickListener() {
                            @Override
                            public void onActionClicked(Snackbar snackbar) {
                                // Cancelling an unfinished request rolls pageIndex back, so the
                                // same page is asked for again on the next scroll.
                                if (requestHandle != null && !requestHandle.isFinished()) {
                                    requestHandle.cancel(true);
                                    pageIndex--;
                                }
                            }
                        })
                        .actionColor(getResources().getColor(R.color.primary));

                refresh();
                SnackbarManager.show(loadingSnackBar);
            }
        }
    };

    /**
     * Both intervals are 5000 ms and onTick is empty, so each start gives one onFinish; the 10001
     * case restarts the timer, which makes a reload five seconds after every response.
     */
    CountDownTimer countDownTimer = new CountDownTimer(5000, 5000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Reloading page 1 replaces the list and drops any later pages loaded by scrolling.
            pageIndex = 1;
            refresh();
        }
    };
    //刷新数据
    private void refresh() {
        RequestParams params = new RequestParams();
        params.put("co_id", co_id);
        params.put("user_id", Util.UserInfo.user_id);
        params.put("page", pageIndex);
        // The returned handle lets onScroll check and cancel the request in flight; handler's
        // 10001 case takes the reply.
        requestHandle = Post("http://server.example/baby/index.php/Index/Action/control_detail", params, handler, 10001);

    }

    private void updatePage(String jsonData) {
        JSONObject jsonObject = JSON.parseObject(jsonData);
        // pageCount comes from the response's page field and limits scroll paging.
        pageCount = jsonObject.getIntValue("page");
        // Page 1 replaces the list and later pages are appended; a response with no comment field
        // keeps the old rows.
        if (jsonObject.get("comment") != null && pageIndex == 1) {
            feelbackList.clear();
        }
        feelbackList.addAll(JSON.parseArray(jsonObject.getString("comment"),CameraFeelback.class));
        feelbackAdapter.notifyDataSetChanged();
        // Hides the loading snackbar from onScroll once the page has been merged.
        SnackbarManager.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops onFinish from sending a request after the activity is
        // destroyed.
        countDownTimer.cancel();
        mMPHolder.release();
    }

    /**
     * 发送消息
     */
    private void sendMessage() {
        String textIn = ((EditText)findViewById(R.id.et_send_message)).getText().toString();
        // Empty input only shows a prompt, and no request is sent.
        if (textIn.isEmpty()) {
            new AlertDialog.Builder(mContext).setMessage("请输入评论内容").setPositiveButton("确认", null).show();
        } else {
            RequestParams requestParams = new RequestParams();
            requestParams.put("user_id", Util.UserInfo.user_id);
            requestParams.put("type", 2);
            requestParams.put("content", textIn);
            requestParams.put("user_type", "1");
            requestParams.put("rid", co_id);
            // The reply arrives as 10002; the input is cleared right away, without waiting for it.
            Post("http://server.example/baby/index.php/Index/Action/comment", requestParams, handler, 10002);
            ((EditText)findViewById(R.id.et_send_message)).setText("");
        }
    }
}
