package com.peltatix.babyonline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.babyonline.R;
import com.peltatix.babyonline.bean.TeacherContact;
import com.peltatix.babyonline.utils.Util;
import com.peltatix.babyonline.widget.CircleImageView;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Home-school contact: the teachers of the child's class with their count of unread messages; a
 * teacher opens the chat with them. Shares its layout with CameraListActivity, which hides the
 * contact hint.
 */
public class HomeContactActivity extends BaseActivity {
    private Toolbar toolbar;
    private FrameLayout listContainer;
    private LinearLayout progressContainer;
    private GridView mGridView;
    private TextView internalEmpty;
    private SwipeRefreshLayout mSwipeRefresh;
    List<TeacherContact> teacherList;
    TeacherAdapter teacherAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(mContext, R.layout.activity_camera_list, null);
        setContentView(rootView);
        initActionbar();
    }

    @Override
    public void initActionbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        super.initActionbar();
        setTitle(getIntent().getStringExtra("title"));
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        teacherList = new ArrayList<>();
        progressContainer = (LinearLayout) findViewById(R.id.progressContainer);
        mGridView = (GridView) findViewById(R.id.mGridView);
        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.mSwipeRefresh);
        listContainer = (FrameLayout) findViewById(R.id.listContainer);
        internalEmpty = (TextView) findViewById(R.id.internalEmpty);
        progressContainer.setVisibility(View.VISIBLE);
        listContainer.setVisibility(View.GONE);
        findViewById(R.id.contactTag).setVisibility(View.VISIBLE);
        teacherAdapter = new TeacherAdapter();
        mGridView.setAdapter(teacherAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, ChatActivity.class);
                intent.putExtra("te_id", teacherList.get(position).getTid());
                intent.putExtra("phone", teacherList.get(position).getTe_phone());
                intent.putExtra("title", teacherList.get(position).getTe_name());
                startActivity(intent);
            }
        });
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        refresh();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from a chat: the unread counts have changed.
        refresh();
    }

    private void refresh() {
        RequestParams params = new RequestParams();
        params.put("user_id", Util.UserInfo.user_id);
        params.put("student_id", Util.UserInfo.student_id);
        Post("http://server.example/baby/index.php/Index/Action/teacher", params, handler, 10001);
    }

    private void updatePage(String data) {
        JSONObject rootObject = JSON.parseObject(data);
        teacherList.clear();
        if (rootObject.get("list") != null) {
            teacherList.addAll(JSON.parseArray(rootObject.getString("list"), TeacherContact.class));
        }
        teacherAdapter.notifyDataSetChanged();
        listContainer.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
        if (teacherList.isEmpty()) {
            mGridView.setVisibility(View.GONE);
            internalEmpty.setVisibility(View.VISIBLE);
            internalEmpty.setText("没有老师的联系方式");
        } else {
            mGridView.setVisibility(View.VISIBLE);
            internalEmpty.setVisibility(View.GONE);
        }
        mSwipeRefresh.setRefreshing(false);
    }

    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 10001:
                    updatePage(msg.obj.toString());
                    break;
                case 404:
                    mSwipeRefresh.setRefreshing(false);
                    break;
            }
        }
    };

    class TeacherAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return teacherList.size();
        }

        @Override
        public Object getItem(int position) {
            return teacherList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_of_teacher_contact, null);
            }
            TeacherContact teacher = teacherList.get(position);
            Glide.with(mContext).load("http://server.example/baby/" + teacher.getTe_img())
                    .placeholder(R.mipmap.ic_head_normal)
                    .into((CircleImageView) convertView.findViewById(R.id.iv_head_img));
            ((TextView) convertView.findViewById(R.id.name)).setText(teacher.getTe_name());
            TextView count = (TextView) convertView.findViewById(R.id.count);
            boolean unread = teacher.getCount() != null && !teacher.getCount().isEmpty() && !"0".equals(teacher.getCount());
            count.setVisibility(unread ? View.VISIBLE : View.GONE);
            count.setText(teacher.getCount());
            return convertView;
        }
    }
}
