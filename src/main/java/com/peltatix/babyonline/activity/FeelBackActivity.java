/*
 * Shows one post and its comments, and lets the user add a comment. The post arrives as JSON in
 * the data extra and is parsed in initActionbar before initView, which needs it for the list
 * header and for the rid of each request. refresh loads page pageIndex of comments with code
 * 10001, and updatePage replaces the list on page 1 but appends on later pages. The scroll
 * listener asks for the next page near the end of the list. A sent comment, code 10002, resets to
 * page 1 and reloads.
 */
package com.peltatix.babyonline.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.babyonline.R;
import com.peltatix.babyonline.bean.Review;
import com.peltatix.babyonline.bean.WonderfullFellBack;
import com.peltatix.babyonline.utils.Util;
import com.peltatix.babyonline.widget.CircleImageView;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Comments on a wonderful-moment or review post (the post as JSON in the "data" extra): the post
 * on top, its comments (Action/comment_list, paged) and a box to add one (Action/comment).
 */
public class FeelBackActivity extends BaseActivity {
    private Toolbar toolbar;
    private ListView mListView;
    private EditText et_send_message;
    Review review;
    List<WonderfullFellBack> feelbackList;
    FeelBackAdapter feelBackAdapter;
    /**
     * Handle of the latest comment-list request; the scroll listener waits for it to finish before
     * asking for another page.
     */
    RequestHandle requestHandle;
    /**
     * pageIndex is the page last requested, starting at 1; pageCount is the page total from the
     * last list reply.
     */
    int pageIndex = 1, pageCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(mContext, R.layout.activity_feel_back, null);
        setContentView(rootView);
        initActionbar();
    }

    @Override
    public void initActionbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        super.initActionbar();
        setTitle("评论");
        review = JSON.parseObject(getIntent().getStringExtra("data"), Review.class);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        feelbackList = new ArrayList<>();
        mListView = (ListView) findViewById(R.id.mListView);
        et_send_message = (EditText) findViewById(R.id.et_send_message);

        // The post itself heads the list; its card takes the shared-element transition.
        View head = View.inflate(mContext, R.layout.item_of_feelback_head, null);
        Glide.with(mContext).load("http://media.example/baby/" + review.getUser_header())
                .placeholder(R.mipmap.ic_head_normal).into((CircleImageView) head.findViewById(R.id.iv_head_img));
        ((TextView) head.findViewById(R.id.name)).setText(review.getUser_name());
        ((TextView) head.findViewById(R.id.time)).setText(review.getWm_time());
        ((TextView) head.findViewById(R.id.content_text)).setText(review.getContent());
        boolean isVideo = "mp4".equals(review.getFile_type());
        // Video posts show their cover image. Other posts show their first picture, or null when
        // the picture array is null or empty.
        String image = isVideo ? review.getFm_img() : (review.getWm_img() != null && review.getWm_img().length > 0 ? review.getWm_img()[0] : null);
        Glide.with(mContext).load("http://media.example/baby/" + image).into((ImageView) head.findViewById(R.id.imageView));
        // Added as a non-selectable header, so it counts in the scroll listener's totalItemCount
        // but is not one of the adapter's rows.
        mListView.addHeaderView(head, null, false);

        feelBackAdapter = new FeelBackAdapter();
        mListView.setAdapter(feelBackAdapter);
        mListView.setOnScrollListener(onScrollListener);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        refresh();
    }

    private void refresh() {
        RequestParams params = new RequestParams();
        params.put("rid", review.getWm_id());
        params.put("type", 1);
        params.put("user_id", Util.UserInfo.user_id);
        params.put("page", pageIndex);
        requestHandle = Post("http://server.example/baby/index.php/Index/Action/comment_list", params, handler, 10001);
    }

    private void updatePage(String data) {
        JSONObject rootObject = JSON.parseObject(data);
        // getIntValue gives 0 when page is missing; pageIndex is at least 1, so that stops further
        // paging.
        pageCount = rootObject.getIntValue("page");
        // Page 1 replaces the list; later pages append, so comments accumulate as the user
        // scrolls.
        if (pageIndex == 1) {
            feelbackList.clear();
        }
        if (rootObject.get("comment") != null) {
            feelbackList.addAll(JSON.parseArray(rootObject.getString("comment"), WonderfullFellBack.class));
        }
        feelBackAdapter.notifyDataSetChanged();
    }

    private void sendMessage() {
        String textIn = et_send_message.getText().toString();
        // Only an exactly empty string is refused. The text is not trimmed, so spaces alone are
        // sent.
        if (textIn.isEmpty()) {
            new AlertDialog.Builder(mContext).setMessage("请输入评论内容").setPositiveButton("确认", null).show();
        } else {
            RequestParams requestParams = new RequestParams();
            requestParams.put("user_id", Util.UserInfo.user_id);
            requestParams.put("type", 1);
            requestParams.put("content", textIn);
            requestParams.put("user_type", "1");
            requestParams.put("rid", review.getWm_id());
            Post("http://server.example/baby/index.php/Index/Action/comment", requestParams, handler, 10002);
            // The box is cleared as soon as the request is issued, before any reply.
            et_send_message.setText("");
        }
    }

    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 10001:
                    updatePage(msg.obj.toString());
                    break;
                case 10002:
                    // Back to page 1, so updatePage clears the list and loads it again from the
                    // start.
                    pageIndex = 1;
                    refresh();
                    new AlertDialog.Builder(mContext).setMessage("评论成功").setPositiveButton("确认", null).show();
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
            // Fires when the last row is visible, more pages remain and no list request is still
            // running. Example: with pageCount 3 and pageIndex 1, scrolling to the end raises
            // pageIndex to 2 and that reply is appended. At pageIndex 3 no further request is
            // made.
            if (pageIndex < pageCount && visibleItemCount + firstVisibleItem >= totalItemCount && requestHandle.isFinished()) {
                pageIndex++;
                refresh();
            }
        }
    };

    /**
     * Reads feelbackList directly. Each row inflates the comment layout only when no recycled view
     * is offered, then rebinds head, name, time and text.
     */
    class FeelBackAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return feelbackList.size();
        }

        @Override
        public Object getItem(int position) {
            return feelbackList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_of_feelback, null);
            }
            WonderfullFellBack feelback = feelbackList.get(position);
            Glide.with(mContext).load("http://server.example/baby/" + feelback.getUser_img())
                    .placeholder(R.mipmap.ic_head_normal)
                    .into((CircleImageView) convertView.findViewById(R.id.iv_head_img));
            ((TextView) convertView.findViewById(R.id.name)).setText(feelback.getUser_name());
            ((TextView) convertView.findViewById(R.id.time)).setText(feelback.getComment_time());
            ((TextView) convertView.findViewById(R.id.content_text)).setText(feelback.getContent());
            return convertView;
        }
    }
}
