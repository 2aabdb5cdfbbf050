/*
 * Shows the user's cameras in a pull-to-refresh grid. onCreate inflates the layout and calls
 * initActionbar, which installs the toolbar, sets the title from the "title" extra and calls
 * initView; initView wires the views and fires the first refresh. refresh posts the user id, the
 * Handler routes code 10001 to updatePage, and updatePage replaces the list contents and swaps
 * between the progress, grid and empty views. Tapping a camera with status 1 opens
 * CameraControlDetailActivity; any other status shows a dialog with its opening times.
 */
package com.peltatix.babyonline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.babyonline.R;
import com.peltatix.babyonline.adapter.CameraListAdapter;
import com.peltatix.babyonline.bean.Camera;
import com.peltatix.babyonline.utils.Util;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CameraListActivity extends BaseActivity {

    private Toolbar toolbar;
    private FrameLayout listContainer;
    private LinearLayout progressContainer;
    private GridView mGridView;
    CameraListAdapter cameraListAdapter;
    private TextView internalEmpty;
    private SwipeRefreshLayout mSwipeRefresh;
    /**
     * The same list object the adapter holds, so updatePage changes it in place rather than
     * replacing it.
     */
    List<Camera> cameraList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // rootView must be set before initActionbar, because initView, reached from there, calls
        // the base initView, which uses it.
        rootView = View.inflate(mContext, R.layout.activity_camera_list, null);
        setContentView(rootView);
        initActionbar();
    }

    @Override
    public void initView() {
        super.initView();
        // Created before the adapter so both share one list.
        cameraList = new ArrayList<>();
        progressContainer = (LinearLayout) findViewById(R.id.progressContainer);
        mGridView = (GridView) findViewById(R.id.mGridView);
        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.mSwipeRefresh);
        listContainer = (FrameLayout) findViewById(R.id.listContainer);
        internalEmpty = (TextView) findViewById(R.id.internalEmpty);
        // The spinner shows and the list stays hidden until the first response reaches updatePage.
        progressContainer.setVisibility(View.VISIBLE);
        listContainer.setVisibility(View.GONE);
        cameraListAdapter = new CameraListAdapter(cameraList);
        mGridView.setAdapter(cameraListAdapter);
        mGridView.setOnItemClickListener(onItemClickListener);

        findViewById(R.id.contactTag).setVisibility(View.GONE);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // First load; later loads come from the pull-to-refresh gesture.
        refresh();
    }

    @Override
    public void initActionbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the support action bar first, because the base initActionbar sets
        // its custom view on it.
        setSupportActionBar(toolbar);
        super.initActionbar();
        setTitle(getIntent().getStringExtra("title"));
        initView();
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                simpleDateFormat.parse(cameraList.get(position).getCon_time());
                simpleDateFormat.parse(cameraList.get(position).getEnd_time());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Only status 1 opens the live view, passing co_url and co_id; any other status shows
            // the next window from con_time to end_time.
            if (cameraList.get(position).getStatus() == 1) {
                Intent intent = new Intent(mContext, CameraControlDetailActivity.class);
                intent.putExtra("co_url", cameraList.get(position).getCo_url());
                intent.putExtra("co_id", cameraList.get(position).getCo_id());
                startActivity(intent);
            } else
                new AlertDialog.Builder(mContext).setTitle("温馨提示").setMessage("监控尚未开放\n下次开放时间：\n" + cameraList.get(position).getCon_time() + "\n到\n" + cameraList.get(position).getEnd_time()).setPositiveButton("确认", null).show();
        }
    };

    //刷新数据
    private void refresh() {
        RequestParams params = new RequestParams();
        params.put("user_id", Util.UserInfo.student_id);
        // The result comes back to handler with what 10001.
        Post("http://server.example/baby/index.php/Index/Action/control", params, handler, 10001);
    }

    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // Only 10001 is handled; the 404 sent on failure is ignored here, so the spinner and
            // refresh state stay as they were.
            switch (msg.what) {
                case 10001: {
                    updatePage(msg.obj.toString());
                }
                break;
            }
        }
    };

    private void updatePage(String jsonData) {
        JSONObject jsonObject = JSON.parseObject(jsonData);
        // Cleared and refilled in place so the adapter, which holds this list, sees the new items
        // after notifyDataSetChanged.
        cameraList.clear();
        // The cameras are read from the "list" field of the response object.
        cameraList.addAll(JSON.parseArray(jsonObject.getString("list"), Camera.class));
        cameraListAdapter.notifyDataSetChanged();
        listContainer.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
        // An empty result hides the grid and shows the empty text view instead.
        if (cameraList.isEmpty()) {
            mGridView.setVisibility(View.GONE);
            internalEmpty.setVisibility(View.VISIBLE);
            internalEmpty.setText("没有摄像头");
        } else {
            mGridView.setVisibility(View.VISIBLE);
            internalEmpty.setVisibility(View.GONE);
        }
        // Run on every handled response, stopping the pull-to-refresh spinner whether or not any
        // cameras came back.
        mSwipeRefresh.setRefreshing(false);

    }
}
