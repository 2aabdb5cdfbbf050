/*
 * Lets the user pick one channel for an alarm, radio or TV depending on the "type" extra (0 or 1).
 * The list is read from ExChannelDao for that type; when nothing is stored locally, a background
 * thread fetches it with ExWebUtil and parses it with ExDataParse, then the handler on the main
 * thread fills the list, stores new channels locally and refreshes the adapter. states holds one
 * flag per row, set to true where the name matches the channel passed in. Leaving through the back
 * button or back press returns the first flagged channel, or null, under result code 1.
 */
package com.teltezo.gytv.activityex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltezo.gytv.R;
import com.teltezo.gytv.adapter.ExAlarmFrequencyAdapter;
import com.teltezo.gytv.bean.ExChannel;
import com.teltezo.gytv.db.ExChannelDao;
import com.teltezo.gytv.net.ExDataParse;
import com.teltezo.gytv.net.ExWebUtil;
import com.teltezo.gytv.util.ExMyException;
import com.teltezo.gytv.util.ExTools;

import java.util.ArrayList;
import java.util.LinkedList;

public class ExAlarmFrequencyActivity extends ExBaseActivity {

    private TextView tvTitle;
    private TextView tvRight;
    private RelativeLayout relBack;

    private Context context;
    private ListView listview;
    private ExAlarmFrequencyAdapter adapter;
    /**
     * Parallel to list by index; onBackPressed returns the channel at the first index whose flag
     * is true.
     */
    LinkedList<Boolean> states = new LinkedList<Boolean>();

    private ArrayList<ExChannel> list = new ArrayList<ExChannel>();

    // 传递过来的channel
    ExChannel channel;

    // alarmType = 0电台，=1 电视
    public int alarmType;

    /**
     * "radio" for alarmType 0 and "tv" for 1; used for the local query and the web request and
     * stamped onto fetched channels. Any other alarmType leaves it "".
     */
    private String type = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.ex_layout_alarm_frequency);

        init();
        action();
    }

    private void action() {
        relBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ExAlarmFrequencyActivity.this.onBackPressed();
            }
        });
    }

    private void init() {
        relBack = (RelativeLayout) findViewById(R.id.backLayout);
        tvTitle = (TextView) findViewById(R.id.titile);
        tvRight = (TextView) findViewById(R.id.rightTV);

        // 接收Activity传过来的参数
        Intent intent = getIntent();
        // Without a "type" key getInt returns 0, so the radio list is used.
        channel = (ExChannel) intent.getExtras().getSerializable("data");
        alarmType = intent.getExtras().getInt("type");
        if (alarmType == 0) {
            tvTitle.setText("播放电台");
        } else if (alarmType == 1) {
            tvTitle.setText("播放频道");
        }

        // 初始化数据源
        initList();
        // initList runs first because initStates sizes the flags to list; when a fetch is started,
        // list is still empty here, so no flags are added until the RESULT message arrives.
        initStates();

        // 设置Adapter
        listview = (ListView) findViewById(R.id.mListView);
        adapter = new ExAlarmFrequencyAdapter(context, list, states);
        listview.setAdapter(adapter);
    }

    /**
     * Adds one flag per row by name match; several rows with the same name would all be flagged
     * and onBackPressed takes the first. It appends without clearing, so a second call only works
     * as intended when the first one saw an empty list.
     */
    private void initStates() {
        if (channel != null) {

            String title = channel.getName();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getName().equals(title)) {
                    states.add(i, true);
                } else {
                    states.add(i, false);
                }
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                states.add(i, false);
            }
        }
    }

    private void initList() {
        if (alarmType == 0) {
            type = "radio";
        } else if (alarmType == 1) {
            type = "tv";
        }

        ArrayList<ExChannel> channelList = (ArrayList<ExChannel>) ExChannelDao.getInstance(context).getChannelsByType(type);
        // The network is only used when the local table has nothing of this type.
        if (channelList == null || channelList.isEmpty()) {

            // 异步获取电台列表
            AsyGetData();
        } else {

            list.addAll(channelList);
        }
    }

    private static final int FAIL = 2;

    /**
     * Shows the progress dialog, then runs the request off the main thread; results come back only
     * as handler messages: RESULT with the parsed list, SERVER_ERR with the ExMyException message,
     * and FAIL for an empty response or any other exception.
     */
    public void AsyGetData() {
        startProgressDialog();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The message is obtained up front so the success branch and the ExMyException
                // branch can fill and send it; the FAIL paths send a separate empty message
                // instead.
                Message msg = handler.obtainMessage();
                try {
                    String result = ExWebUtil.getInstance().getChannelList(type);
                    if (result == null || result.equals("")) {
                        handler.sendEmptyMessage(FAIL);
                        return;
                    }

                    ArrayList<ExChannel> res_list = ExDataParse.instance(context)
                            .paseChannelList(result);
                    msg.what = RESULT;
                    msg.obj = res_list;
                    msg.sendToTarget();
                } catch (ExMyException e) {
                    msg.what = SERVER_ERR;
                    msg.obj = e.getMessage();
                    msg.sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(FAIL);
                }
            }
        }).start();
    }

    private static final int RESULT = 1;
    private static final int SERVER_ERR = 4;
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case RESULT:
                    ArrayList<ExChannel> result = (ArrayList<ExChannel>) msg.obj;
                    if (result == null || result.equals(""))
                        return;
                    // Order matters: list is replaced and stored before initStates builds flags to
                    // its size, and notifyDataSetChanged comes last so the adapter sees both.
                    uiSetResult(result);
                    stopProgressDialog();
                    initStates();
                    adapter.notifyDataSetChanged();
                    break;
                case SERVER_ERR:
                    stopProgressDialog();
                    String str = (String) msg.obj;
                    ExTools.showToast(context, str);
                    break;
                case FAIL:
                    try {
                        stopProgressDialog();
                        showShortToast("获取失败");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // 返回选中的电台
        ExChannel channel = null;
        // Returns the first selected channel, or null when no flag is true, which leaves the
        // caller's label unchanged.
        for (int i = 0; i < states.size(); i++) {
            boolean b = states.get(i);
            if (b) {
                channel = list.get(i);
                break;
            }
        }

        Intent data = new Intent();
        data.putExtra("channel", channel);
        // Result code 1 is the code ExAlarmAddActivity's onActivityResult treats as a returned
        // channel.
        setResult(1, data);

        finish();
    }

    /**
     * Replaces the shown list, then stores each fetched channel tagged with type, skipping any
     * whose id and type ExChannelDao already holds, so repeated fetches add no duplicates. It is
     * called from the handler, so the database work runs on the main thread; any exception is
     * shown as a toast with its message.
     */
    public void uiSetResult(ArrayList<ExChannel> res_list) {
        try {
            list.clear();
            list.addAll(res_list);
            // 存储电台到数据库
            for (int i = 0; i < res_list.size(); i++) {
                ExChannel exChannel = res_list.get(i);
                exChannel.setType(type);
                ExChannel obj = ExChannelDao.getInstance(context)
                        .getChannelByChnid(exChannel.getId(), exChannel.getType());
                if (obj == null) {
                    ExChannelDao.getInstance(context).addChannel(exChannel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            showShortToast(e.getMessage());
        }
    }
}
